/*
 * Decides whether a file's editors should show a strip suggesting a plug-in, and builds it. The
 * checks run before any editor exists, and the returned function then builds one panel per editor.
 * The panel's two links either install the plug-in or remember a dismissal; both then refresh
 * every editor notification, so the strip is rebuilt or dropped.
 */
package com.telsaria.ampintellij.util

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginsAdvertiser
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotifications
import com.telsaria.ampintellij.msg.MainResourceBundle
import java.util.function.Function

/**
 * The strip that suggests installing the model's plug-in in a file's editors: none when the plug-in is installed,
 * when the user has dismissed the suggestion, or when the file does not need it ([isNeeded], asked last).
 */
fun buildSuggestionIfNeeded(
    project: Project,
    model: PluginSuggestionModel,
    isNeeded: () -> Boolean,
): Function<FileEditor, EditorNotificationPanel>? {
    val pluginId = PluginId.getId(model.pluginId)
    if (PluginManagerCore.isPluginInstalled(pluginId)) return null
    val properties = PropertiesComponent.getInstance()
    // The dismissal flag lives in the application-level properties, so dismissing it in one
    // project hides the suggestion in all of them.
    if (properties.getBoolean(model.suggestionDismissKey)) return null
    if (!isNeeded()) return null
    return Function { editor ->
        EditorNotificationPanel(editor, EditorNotificationPanel.Status.Info).apply {
            text = MainResourceBundle.message("pluginSuggestion.text", model.pluginName)
            createActionLabel(MainResourceBundle.message("pluginSuggestion.install", model.pluginName)) {
                // The refresh is passed as the callback to installAndEnable.
                PluginsAdvertiser.installAndEnable(project, setOf(pluginId)) {
                    EditorNotifications.getInstance(project).updateAllNotifications()
                }
            }
            createActionLabel(MainResourceBundle.message("pluginSuggestion.dismiss")) {
                properties.setValue(model.suggestionDismissKey, true)
                EditorNotifications.getInstance(project).updateAllNotifications()
            }
        }
    }
}
