/*
 * Inspector row for a Keycloak service's HTTP port, stored in the KC_HTTP_PORT environment
 * variable with 8080 assumed when unset. One writeAction updates or removes the variable and moves
 * the port mapping whose container port matched the old value. When the image has no management
 * port, the same action also rewrites the health-check command to the new port. The old port is
 * read before the environment changes, because the later steps search for it.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item.containers

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.inspector.item.IntComposePTableItem
import com.telsaria.ampintellij.docker.compose.model.service.PortValue
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ServicePortWriter
import com.telsaria.ampintellij.docker.container.impl.security.KeycloakImageUtils
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.util.CommandUtil

internal class KeycloakHTTPPortItem(model: ComposeServiceInspectorModel)
  : IntComposePTableItem<ComposeServiceInspectorModel>(model.project, model) {

  override fun getName(): String = DockerBundle.message("docker.container.security.keycloak.http.port")

  public override fun doGetValue(): Int? = model.psi.envs["KC_HTTP_PORT"]?.toIntOrNull()

  override val inputPrompt: String get() = "8080"

  override fun setValue_(value: Int?) {
    val oldPort = model.psi.envs["KC_HTTP_PORT"] ?: "8080"
    val newPort = value?.toString() ?: "8080"
    ComposeServiceWriter.getInstance(project).writeAction(model.psi) {
      ComposeServiceWriter.getInstance(project).updateComposeServiceEnvironment(model.psi) {
        if (value != null) {
          this["KC_HTTP_PORT"] = "$value"
        } else {
          remove("KC_HTTP_PORT")
        }
      }
      // Example: changing 8080 to 9090 finds the mapping with target 8080 and sets its target and
      // published port to 9090; if no mapping matches, ports are left alone.
      val portToChange = model.psi.ports.firstOrNull { it.target == oldPort.toIntOrNull() }
      if (portToChange != null) {
        ServicePortWriter.getInstance(project).updatePort(portToChange) {
          target = newPort.toInt()
          published = PortValue(newPort.toInt())
        }
      }
      if (!KeycloakImageUtils.hasManagementPort(model.psi)) {
        // The health check probes the HTTP port, so point its command at the new one
        ComposeServiceWriter.getInstance(project).updateHealthCheck(model.psi) {
          val oldCommand = (model.psi.healthCheck?.test
            ?: model.psi.healthCheck?.testList?.drop(1)?.let { CommandUtil.toShellForm(it) })?.replace(
            oldPort, newPort)
          if (testList != null) {
            testList = listOf(testList?.get(0)!!, oldCommand!!).toMutableList()
          } else {
            test = oldCommand
          }
        }
      }
    }
  }
}
