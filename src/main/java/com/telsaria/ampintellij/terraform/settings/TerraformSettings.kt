/*
 * Keeps per-project Terraform settings that the platform persists in amplicode-settings.xml under
 * the plugins category. The state starts as a new TerraformSettingsState, and the platform loads
 * and saves it.
 */
package com.telsaria.ampintellij.terraform.settings

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
@State(name = "AmplicodeTerraformState", storages = [Storage("amplicode-settings.xml")], category = SettingsCategory.PLUGINS)
class TerraformSettings : SimplePersistentStateComponent<TerraformSettingsState>(TerraformSettingsState()) {

    companion object {

        @JvmStatic
        fun getInstance(project: Project): TerraformSettings {
            return project.getService(TerraformSettings::class.java)
        }

        @JvmStatic
        fun getState(project: Project): TerraformSettingsState {
            return getInstance(project).state
        }

    }
}
