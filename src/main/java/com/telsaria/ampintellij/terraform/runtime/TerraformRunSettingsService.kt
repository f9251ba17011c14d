/*
 * Gets the Terraform init and apply settings for a configuration, either by returning what
 * TerraformStoredSettingsService already holds or by showing a dialog and writing its results back
 * into that service's settings object. The init flow looks up backend support by the backend
 * block's type. It opens a dialog only when that support is configurable and yields a backend view
 * model. The apply flow skips its dialog when asked to be silent or when stored variables already
 * cover every variable without a default. In both flows, cancelling a dialog returns null and
 * leaves stored settings unchanged.
 */
package com.telsaria.ampintellij.terraform.runtime

import com.telsaria.ampdepl.util.constPropertyValue
import com.telsaria.ampintellij.terraform.backends.TerraformBackendSupport
import com.telsaria.ampintellij.terraform.backends.TerraformBackendSupportEPBean
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.utils.getBackend
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class TerraformRunSettingsService(
        val project: Project) {

    fun getStoredInitSettings(tfConfiguration: TFConfiguration): StoredTerraformSettings? {

        // When nothing is stored, this is a fresh default object that is returned as is and is not
        // saved through getOrCreateSettings.
        val existingSettings = TerraformStoredSettingsService.getInstance(project).getSettings(tfConfiguration) ?: StoredTerraformSettings()

        val backendConfig = tfConfiguration.getBackend()
        val backendType = backendConfig.type
        // Each early return below hands back the existing settings without a dialog, so callers
        // cannot tell "nothing to configure" from "nothing changed"; only a cancelled dialog
        // yields null.
        val bean = TerraformBackendSupportEPBean.find(backendType) ?: return existingSettings
        val configurable = bean.instance as? TerraformBackendSupport.WithConfigurable ?: return existingSettings
        val vm = TerraformInitSettingsViewModel(project, tfConfiguration, existingSettings, configurable)
        val backendVm = vm.backendViewModel ?: return existingSettings
        val dialog = TerraformInitSettingsDialog(vm)
        if (dialog.showAndGet()) {
            val storedSettings = TerraformStoredSettingsService.getInstance(project).getOrCreateSettings(tfConfiguration)
            val backend = storedSettings.backend
            backend.type = backendType
            // Clearing first makes the stored backend properties mirror only this dialog's result,
            // dropping keys from earlier runs.
            backend.properties.clear()
            // only properties that differ from the configuration's backend block are stored
            backend.properties.putAll(backendVm.configProperties
                    .mapValues { it.value?.toString() ?: "" }
                    .filter { backendConfig.getPropertyValueAsString(it.key) != it.value }
                    .mapValues { constPropertyValue(it.value) }
            )
            // Added after the filtered config properties, so on a duplicate key the stored
            // property wins.
            backend.properties.putAll(backendVm.storedProperties)

            backend.envs.clear()
            backend.envs.putAll(backendVm.storedEnv)

            backend.configurableSettings.clear()
            backend.configurableSettings.addAll(backendVm.configurableSettings)

            return storedSettings
        } else {
            return null
        }
    }

    fun getStoredApplySettings(
            tfConfiguration: TFConfiguration, okButtonTitle: String? = null, silent: Boolean = false): StoredTerraformSettings? {

        val existingSettings = TerraformStoredSettingsService.getInstance(project).getSettings(tfConfiguration)
        // && binds tighter than ||, so silent returns the existing settings even when they are
        // null.
        if (silent || existingSettings != null && isUpToDate(tfConfiguration, existingSettings)) {
            return existingSettings
        } else {
            val dialog = TerraformApplySettingsDialog(project, tfConfiguration, existingSettings, okButtonTitle)
            if (dialog.showAndGet()) {
                val storedSettings = TerraformStoredSettingsService.getInstance(project).getOrCreateSettings(tfConfiguration)
                storedSettings.providerSettings.clear()
                storedSettings.providerSettings.addAll(dialog.getProviderSettings())
                storedSettings.variables.clear()
                // Variables with a null value are dropped. Because the map was cleared just
                // before, a variable left empty in the dialog is removed from storage.
                storedSettings.variables.putAll(dialog.getVariables().mapNotNull { (k, v) -> v?.let { k to it } })
                return storedSettings
            } else {
                return null
            }
        }
    }

    /**
     * Same write-back as the apply flow, but the dialog always opens and nothing is returned.
     */
    fun editStoredApplySettings(tfConfiguration: TFConfiguration) {
        val existingSettings = TerraformStoredSettingsService.getInstance(project).getSettings(tfConfiguration)
        val dialog = TerraformApplySettingsDialog(project, tfConfiguration, existingSettings, "Save")
        if (dialog.showAndGet()) {
            val storedSettings = TerraformStoredSettingsService.getInstance(project).getOrCreateSettings(tfConfiguration)
            storedSettings.providerSettings.clear()
            storedSettings.providerSettings.addAll(dialog.getProviderSettings())
            storedSettings.variables.clear()
            storedSettings.variables.putAll(dialog.getVariables().mapNotNull { (k, v) -> v?.let { k to it } })
        }
    }

    private fun isUpToDate(
            tfConfiguration: TFConfiguration, settings: StoredTerraformSettings): Boolean {
        // Only variables without a default are required; for example a (no default) and b
        // (default) give {a}, so stored {a, c} passes and stored {b} fails, and extra stored keys
        // never matter.
        val requiredVariables = tfConfiguration.variables.filter { it.defaultValue == null }.map { it.name }.toSet()
        val existingVariables = settings.variables.keys
        if (!existingVariables.containsAll(requiredVariables)) {
            return false
        }
        return true
    }

    companion object {
        fun getInstance(project: Project) = project.service<TerraformRunSettingsService>()
    }
}
