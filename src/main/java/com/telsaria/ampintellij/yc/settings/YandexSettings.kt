/*
 * Keeps per-project settings held in a YandexSettingsState and persisted to amplicode-settings.xml
 * under the state name AmplicodeYCState. The static accessors fetch the project's service instance
 * or its current state object.
 */
package com.telsaria.ampintellij.yc.settings

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
@State(
    name = "AmplicodeYCState",
    storages = [(Storage("amplicode-settings.xml"))],
    category = SettingsCategory.PLUGINS,
)
class YandexSettings: SimplePersistentStateComponent<YandexSettingsState>(
    YandexSettingsState()
) {
    companion object {
        @JvmStatic
        fun getInstance(project: Project): YandexSettings {
            return project.service<YandexSettings>()
        }

        @JvmStatic
        fun getState(project: Project): YandexSettingsState {
            return getInstance(project).state
        }
    }
}
