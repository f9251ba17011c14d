/*
 * Decorates Spring Boot nodes in the Run Dashboard. While the process is alive, it appends a
 * ":port/" label and registers that label as a link that opens localhost on the port. The port is
 * taken from the first source that has one: server.port in the VM parameters, the SERVER_PORT
 * environment variable, server.port from the module's property sources for the configured
 * profiles, and finally 8080.
 */
package com.telsaria.ampsbb.run

import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampsbb.model.spring.controller.RequestMapping
import com.telsaria.ampsbb.model.spring.controller.RequestMappingWebUtils
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.JavaRunConfigurationModule
import com.intellij.execution.dashboard.RunDashboardCustomizer
import com.intellij.execution.dashboard.RunDashboardRunConfigurationNode
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbService
import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.rd.util.firstOrNull
import kotlin.text.Regex

class SpringBootRunDashboardCustomizer : RunDashboardCustomizer() {

    private val serverPortEnv = "SERVER_PORT"

    override fun isApplicable(
        settings: RunnerAndConfigurationSettings,
        descriptor: RunContentDescriptor?
    ): Boolean {
        return settings.configuration is SpringBootRunConfiguration
    }

    override fun updatePresentation(
        presentation: PresentationData,
        node: RunDashboardRunConfigurationNode
    ): Boolean {
        val runConfiguration = node.configurationSettings.configuration as? SpringBootRunConfiguration ?: return false

        // Links are cleared on every update, so a node whose process has stopped keeps no stale
        // link.
        node.content?.putUserData(RunDashboardCustomizer.NODE_LINKS, null)

        // Runs only for a live process; with no descriptor or handler, nothing is added but true
        // is still returned.
        node.descriptor?.processHandler?.takeIf { !it.isProcessTerminated }?.let {

            // The cast assumes a JavaRunConfigurationModule; if no module is selected, the label
            // and link are skipped.
            val runConfigurationModule = runConfiguration.configurationModule as JavaRunConfigurationModule
            val module = runConfigurationModule.module ?: return@let

            presentation.addText(" ", SimpleTextAttributes.REGULAR_ATTRIBUTES)

            // For VM parameters "-Dserver.port=9090", group 1 captures "9090" and the lookup stops
            // there.
            val port =
                runConfiguration.getVMParameters()?.let {
                    serverPortValueRegex.find(it)?.groups?.get(1)?.value
                } ?: runConfiguration.envs.filterKeys {
                    it == serverPortEnv
                }.firstOrNull()?.value
                ?: parsePortFromApplicationProperties(module, runConfiguration.profiles) ?: "8080"
            val applicationLink = ":$port/"
            presentation.addText(applicationLink, SimpleTextAttributes.REGULAR_ATTRIBUTES)

            node.content?.putUserData(RunDashboardCustomizer.NODE_LINKS, mapOf(applicationLink to Runnable { RequestMappingWebUtils.browse("http://localhost:$port", RequestMapping(), module.project) }))
        }
        return true
    }

    /**
     * Group 1 holds the digits after the equals sign; spaces around it are allowed.
     */
    private val serverPortValueRegex = Regex("server.port\\s*=\\s*(\\d+)")

    private fun parsePortFromApplicationProperties(module: Module, profiles: List<String>): String? {
        // During indexing (dumb mode), the method returns null, so the caller falls back to 8080.
        return if (!DumbService.isDumb(module.project)) {
            return runReadAction {
                val propertiesManager = PropertiesManager.getInstance(module.project)

                val properties = propertiesManager.loadPropertySources(module, false)

                // With profiles set, a profile-specific value wins, and the default sources are
                // consulted only if none of those profiles define server.port.
                return@runReadAction if (profiles.isEmpty()) {
                    propertiesManager.getDefaultPropertyFromSources(properties, "server.port")
                } else {
                    propertiesManager.getPropertyFromSources(properties, profiles, "server.port")
                        ?: propertiesManager.getDefaultPropertyFromSources(properties, "server.port")
                }
            }
        } else {
            null
        }
    }

}
