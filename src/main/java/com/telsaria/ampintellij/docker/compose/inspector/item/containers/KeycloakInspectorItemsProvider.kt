/*
 * Supplies the inspector rows for a Compose service running a Keycloak image. getItems builds one
 * settings group with admin user and password rows tied to environment variables, whose names
 * depend on whether the merged image counts as legacy under isLegacy, and adds an HTTP port row
 * when the service image is not legacy.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item.containers

import com.telsaria.ampdepl.toolwindow.inspector.items.dsl.buildInspectorItems
import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceEnvironmentItem
import com.telsaria.ampintellij.docker.compose.inspector.item.DockerImageInspectorItemsProvider
import com.telsaria.ampintellij.docker.compose.psi.model.service.ComposeServicePsiModel
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.util.Utils
import com.telsaria.ampintellij.ui.ptable.PTableItem

class KeycloakInspectorItemsProvider : DockerImageInspectorItemsProvider {

  public override val key: String = "keycloak"

  /**
   * The HTTP port row is offered only for non-legacy images.
   */
  override fun getItems(model: ComposeServiceInspectorModel): List<PTableItem<*>> {
    return buildInspectorItems {
      group(DockerBundle.message("docker.container.security.keycloak.settings")) {
        item(ComposeServiceEnvironmentItem(model,
          DockerBundle.message("docker.container.datasource.user.admin"),
          getUserEnvName(model.psi)) {
          // The user row shows the merged environment value under the current variable name, or
          // "admin" when that key is absent; the password row has no such default.
          model.psi.merged.envs[getUserEnvName(model.psi)] ?: "admin"
        })
        item(ComposeServiceEnvironmentItem(model,
          DockerBundle.message("docker.container.datasource.password.admin"),
          getPasswordEnvName(model.psi)))
        // This checks the service's own image, while the variable names are chosen from the merged
        // image.
        if (!isLegacy(model.psi.image)) {
          item(KeycloakHTTPPortItem(model))
        }
      }
    }
  }

  /**
   * Legacy images use the KEYCLOAK_USER/KEYCLOAK_PASSWORD names, newer ones
   * KEYCLOAK_ADMIN/KEYCLOAK_ADMIN_PASSWORD.
   */
  private fun getUserEnvName(model: ComposeServicePsiModel) =
    if (isLegacy(model.merged.image)) "KEYCLOAK_USER" else "KEYCLOAK_ADMIN"

  private fun getPasswordEnvName(model: ComposeServicePsiModel) =
    if (isLegacy(model.merged.image)) "KEYCLOAK_PASSWORD" else "KEYCLOAK_ADMIN_PASSWORD"

  /**
   * A null image counts as not legacy; otherwise legacy means a tag containing "legacy" or a
   * version below 17, e.g. 16.1 is legacy and 17.0 is not.
   */
  private fun isLegacy(image: String?): Boolean {
    if (image == null) {
      return false
    }
    val version = Utils.extractVersion(image)
    // A tag containing "legacy" makes the image legacy even when no version is extracted; a null
    // version alone never does.
    return image.contains("legacy") || (version != null && version < 17.0)
  }
}
