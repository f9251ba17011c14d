/*
 * Dialog for choosing a Terraform backend type and editing its settings. A combo box bound to the
 * view model's type property lists the backend types. The row below holds a placeholder that shows
 * the panel of the selected type's configurable; whenever the type changes, the placeholder is
 * refilled and the dialog is resized. The settings area stays empty while the backend view model
 * is null or when the selected type offers no configurable.
 */
package com.telsaria.ampintellij.terraform.actions

import com.telsaria.ampintellij.terraform.backends.TerraformBackendSupport
import com.telsaria.ampintellij.terraform.backends.TerraformBackendSupportEPBean
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.panel
import javax.swing.JList

class ConfigureBackendDialog(
    private val vm: ConfigureBackendDialogViewModel
) : HDialogWrapper(vm.project) {

    init {
        title = "Edit Terraform Backend Configuration"
        setWidth(640)
        // init() comes after the title and width are set, so the dialog is built with them.
        init()
    }

    private fun getConfigurable(backendType: TerraformBackendSupportEPBean): TerraformBackendSupport.Configurable? {
        val backendVm = vm.backendViewModelProp.get() ?: return null
        // Returns null when there is no backend view model or when the backend type does not
        // implement WithConfigurable.
        return (backendType.instance as? TerraformBackendSupport.WithConfigurable)?.createConfigurable(backendVm)
    }

    private fun getCurrentConfigurable(): TerraformBackendSupport.Configurable? {
        return getConfigurable(vm.type)
    }

    override fun createCenterPanel(): DialogPanel {
        return panel {
            row("Backend type:") {
                comboBox(
                    vm.backendTypes.values,
                    object : ColoredListCellRenderer<TerraformBackendSupportEPBean>() {
                        override fun customizeCellRenderer(
                            list: JList<out TerraformBackendSupportEPBean>,
                            value: TerraformBackendSupportEPBean?,
                            index: Int,
                            selected: Boolean,
                            hasFocus: Boolean
                        ) {
                            // A null entry is drawn as empty text with no icon.
                            append(value?.name ?: "")
                            value?.icon?.let { setIcon(it) }
                        }
                    }
                ).bindItem(vm.typeProp)
                    .align(AlignX.FILL)
            }

            row {
                val placeholder = placeholder()
                    .align(AlignX.FILL)
                placeholder.component = getCurrentConfigurable()?.getPanel()
                updateSizeDialog()
                // Keeps the settings panel in step with the combo box. Without this listener, the
                // panel of the type shown at opening would stay after the user picks another type.
                vm.typeProp.afterChange {
                    placeholder.component = getCurrentConfigurable()?.getPanel()
                    updateSizeDialog()
                }
            }
        }
    }
}
