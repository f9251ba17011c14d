/*
 * Reports which related IDE plugins are installed and enabled, and holds the suggestion models
 * offered for the Docker, Go Template and .env plugins. Each check searches the plugin list on
 * every read rather than caching.
 */
package com.telsaria.ampdepl.util

import com.telsaria.ampintellij.util.PluginSuggestionModel
import com.intellij.ide.plugins.PluginManagerCore

object DeploymentPluginUtils {

    private const val DOCKER_PLUGIN_ID = "Docker"
    private const val KUBERNETES_PLUGIN_ID = "com.intellij.kubernetes"
    private const val GOTPL_PLUGIN_ID = "org.jetbrains.plugins.go-template"
    private const val DOTENV_PLUGIN_ID = "ru.adelf.idea.dotenv"
    
    /**
     * Each model pairs a display name and plugin ID with a key string.
     */
    val DOCKER_PLUGIN_SUGGESTION = PluginSuggestionModel("Docker", DOCKER_PLUGIN_ID,
            "AMPLICODE_DOCKER_SUGGESTION_DISMISS")

    val GOTPL_PLUGIN_SUGGESTION = PluginSuggestionModel("Go Template", GOTPL_PLUGIN_ID,
            "AMPLICODE_GOTPL_SUGGESTION_DISMISS")

    val DOTENV_PLUGIN_SUGGESTION = PluginSuggestionModel(".env files", DOTENV_PLUGIN_ID,
            "AMPLICODE_DOTENV_SUGGESTION_DISMISS")

    /**
     * True only when the Kubernetes plugin is enabled and the IDE has the Ultimate plugin enabled.
     */
    val isKubernetesPluginEnabled: Boolean 
        get() = isPluginEnabled(KUBERNETES_PLUGIN_ID) && isUltimate

    val isUltimate: Boolean
        get() = !PluginManagerCore.isDisabled(PluginManagerCore.ULTIMATE_PLUGIN_ID)

    val isJetbrainsDockerPluginEnabled: Boolean 
        get() = isPluginEnabled(DOCKER_PLUGIN_ID)

    private fun isPluginEnabled(pluginId: String) : Boolean {
        // A plugin that is not installed counts as not enabled.
        return PluginManagerCore.getPlugins().firstOrNull { it.pluginId.idString == pluginId }?.isEnabled ?: false
    }

}
