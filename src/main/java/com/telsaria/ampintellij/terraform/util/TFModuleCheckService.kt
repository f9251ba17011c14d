/*
 * A project-level service that decides whether a Terraform configuration can be acted on, based on
 * whether it lists any configuration files marked as not supported. check only answers that
 * question. checkWithSuggestionDialog also maps the unsupported files' extensions to known plugins
 * and asks the user whether to install them. On yes, it enables or installs them. Both methods
 * return true only when the unsupported list is empty.
 */
package com.telsaria.ampintellij.terraform.util

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.intellij.ide.plugins.PluginEnabler
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginsAdvertiser
import java.nio.file.Path
import kotlin.io.path.extension

@Service(Service.Level.PROJECT)
class TFModuleCheckService(val project: Project) {

    data class PluginSuggestion(val name: String, val id: String)

    /**
     * Only the tf extension has a suggestion, so unsupported files with any other extension add
     * nothing to the dialog's list.
     */
    private val pluginSuggestionsByExtension: Map<String, PluginSuggestion> = mapOf(
        "tf" to PluginSuggestion("Terraform and HCL", "org.intellij.plugins.hcl")
    )

    fun check(tfConfiguration: TFConfiguration): Boolean {
        val notSupportedFiles = tfConfiguration.notSupportedConfigurationFiles
        return notSupportedFiles.isEmpty()
    }

    fun checkWithSuggestionDialog(tfConfiguration: TFConfiguration): Boolean {
        val notSupportedFiles = tfConfiguration.notSupportedConfigurationFiles
        if (notSupportedFiles.isEmpty()) return true
        // The extensions are collected into a set, so main.tf and vars.tf together yield a single
        // tf entry and one suggested plugin.
        val extensions = notSupportedFiles.map { Path.of(it) }.map { it.extension }.toSet()
        val suggestedPlugins = pluginSuggestionsByExtension.filter { extensions.contains(it.key) }.map { it.value }
        val result = MessageDialogBuilder.yesNo(
            "Additional Plugins Required",
            "The following plugins should be installed and enabled to perform this action:\n" +
                    suggestedPlugins.joinToString("\n") { it.name }
        )
            .yesText("Install")
            .noText("Cancel")
            .guessWindowAndAsk()
        // Plugins that are already installed are only enabled. The rest are handed to the
        // installer with an empty completion callback, so nothing here waits for the outcome.
        if (result) {
            val pluginIds: Set<PluginId> = suggestedPlugins.map { PluginId.getId(it.id) }.toSet()
            val installedPlugins = pluginIds.filter { PluginManagerCore.isPluginInstalled(it) }.toSet()
            val pluginsToInstall = pluginIds - installedPlugins
            if (installedPlugins.isNotEmpty()) PluginEnabler.getInstance().enableById(installedPlugins)
            if (pluginsToInstall.isNotEmpty()) PluginsAdvertiser.installAndEnable(
                project,
                pluginsToInstall,
            ) {}
        }
        // Returns false whether the user answered yes or no.
        return false
    }

    companion object {
        fun getInstance(project: Project): TFModuleCheckService = project.service()
    }

}
