/*
 * Configures the Terraform backend for the configuration behind a selected directory. The
 * configuration is resolved first and checked through TFModuleCheckService. A dialog driven by
 * ConfigureBackendDialogViewModel then collects the settings. On OK, the backend block is written
 * into the Terraform files inside a write command. After that, the per-module stored settings
 * (type, properties, environment values and configurable settings) are replaced. update uses the
 * same directory lookup, so the action only appears where a configuration exists.
 */
package com.telsaria.ampintellij.terraform.actions

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFConfigurationPsi
import com.telsaria.ampintellij.terraform.model.hcl.TFHclString
import com.telsaria.ampintellij.terraform.model.hcl.parseTfExpression
import com.telsaria.ampintellij.terraform.model.utils.updateTerraformBackend
import com.telsaria.ampintellij.terraform.runtime.TerraformStoredSettingsService
import com.telsaria.ampintellij.terraform.util.TFModuleCheckService
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiDirectory

class TerraformConfigureBackendAction : AnAction() {

    init {
        templatePresentation.text = "Configure Backend..."
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val tfModule = getTfModule(e) ?: return

        // If the module check turns down the configuration, no dialog is shown and nothing
        // changes.
        if (!TFModuleCheckService.getInstance(project).checkWithSuggestionDialog(tfModule)) {
            return
        }

        val vm = ConfigureBackendDialogViewModel(project, tfModule)
        val dialog = ConfigureBackendDialog(vm)
        val ok = dialog.showAndGet()
        // A cancelled dialog leaves both the Terraform files and the stored settings untouched.
        if (ok) {
            val backendType = vm.type.id
            // With no backend view model, each collection falls back to empty, so the stored
            // settings below end up cleared.
            val configProperties = vm.backendViewModel?.configProperties ?: emptyMap()
            val storedProperties = vm.backendViewModel?.storedProperties ?: emptyMap()
            val storedEnv = vm.backendViewModel?.storedEnv ?: emptyMap()
            val configurableSettings = vm.backendViewModel?.configurableSettings ?: emptyList()

            // Only the config properties are written into the Terraform files, a text value as a
            // Terraform string and any other parsed as a Terraform expression; stored properties
            // and env values go only to the IDE settings below.
            WriteCommandAction.runWriteCommandAction(project) {
                // The backend type comes from the dialog's selected type id and is written
                // together with the config properties.
                tfModule.updateTerraformBackend(backendType) {
                    configProperties.forEach { (key, value) ->
                        key to (if (value is String) TFHclString.of(value) else parseTfExpression(value))
                    }
                }
            }

            // Settings are fetched or created for this module, so the first configuration of a
            // module also creates its settings entry.
            val backendSettings = TerraformStoredSettingsService.getInstance(project)
                .getOrCreateSettings(tfModule).backend
            backendSettings.type = backendType
            // Each collection is cleared before it is filled, so the stored values fully replace
            // earlier ones rather than merging. A key dropped in the dialog therefore disappears.
            backendSettings.properties.apply {
                clear()
                putAll(storedProperties)
            }
            backendSettings.envs.apply {
                clear()
                putAll(storedEnv)
            }
            backendSettings.configurableSettings.apply {
                clear()
                addAll(configurableSettings)
            }
        }
    }

    /**
     * Only a selected PsiDirectory counts. Any other element, or no selection, gives null.
     */
    private fun getTfModule(e: AnActionEvent): TFConfiguration? {
        val directory = e.getData(CommonDataKeys.PSI_ELEMENT) as? PsiDirectory ?: return null
        return TFConfigurationPsi.getInstance(directory)
    }

    override fun update(e: AnActionEvent) {
        // Both visibility and enablement follow the lookup, so the action is hidden outside
        // Terraform configuration directories.
        e.presentation.isEnabledAndVisible = getTfModule(e) != null
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        // update is run on a background thread, which is where getTfModule does its PSI lookup.
        return ActionUpdateThread.BGT
    }

}
