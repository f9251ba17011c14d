/*
 * Builds the Terraform Init dialog from a settings view model and embeds the backend's own
 * settings panel when one exists. The OK button reads "Init".
 */
package com.telsaria.ampintellij.terraform.runtime

import com.telsaria.ampintellij.terraform.backends.TerraformBackendSupport
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import javax.swing.Action

class TerraformInitSettingsDialog(vm: TerraformInitSettingsViewModel) : HDialogWrapper(vm.project) {

    /**
     * This is null when either the backend view model or the backend support is null. In that case
     * the dialog shows an empty center panel.
     */
    val backendConfigurable: TerraformBackendSupport.Configurable? =
        vm.backendViewModel?.let { vm.backendSupport?.createConfigurable(it) }

    init {
        title = "Terraform Init"
        setWidth(640)
        // Kotlin runs property initializers and init blocks in declaration order, so
        // backendConfigurable is already set when init() builds the center panel.
        init()
        getOKAction().putValue(Action.NAME, "Init")
    }

    override fun createCenterPanel(): DialogPanel {
        return panel {
            backendConfigurable?.getPanel()?.let {
                group("Backend Settings") {
                    row {
                        cell(it).align(AlignX.FILL)
                    }
                }
            }
        }
    }
}
