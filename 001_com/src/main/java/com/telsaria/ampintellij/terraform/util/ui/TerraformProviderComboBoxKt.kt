@file:JvmName("TerraformProviderComboBoxKt")

package com.telsaria.ampintellij.terraform.util.ui

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFProvider
import com.telsaria.ampintellij.terraform.providers.TerraformProviderBean
import com.telsaria.ampintellij.terraform.providers.TerraformProviderService
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row

import java.util.concurrent.atomic.AtomicBoolean

/**
 * The provider id must be registered, otherwise the assertion throws.
 */
fun Row.tfProviderComboBox(project: Project, tfConfiguration: TFConfiguration, providerId: String): Cell<TerraformProviderComboBoxWithBrowse> {
    val bean: TerraformProviderBean = TerraformProviderService.getInstance().findProvider(providerId)!!
    return cell(TerraformProviderComboBoxWithBrowse(project, tfConfiguration, bean))
}

/**
 * Two-way binding. With initialValueFromComboBox the property takes the combo's current provider;
 * otherwise the combo is set to match the property.
 */
fun Cell<TerraformProviderComboBoxWithBrowse>.bindItem(property: ObservableMutableProperty<TFProvider?>, initialValueFromComboBox: Boolean = false): Cell<TerraformProviderComboBoxWithBrowse> =
        applyToComponent {

            val comboBox = (this as TerraformProviderComboBoxWithBrowse).comboBox
            if (initialValueFromComboBox) {
                property.set((comboBox.selectedItem as? TerraformProviderComboBox.Item)?.provider)
            } else {
                comboBox.selectProvider(property.get())
            }
            // guards against the property and the combo box updating each other in a loop
            val mutex = AtomicBoolean()
            property.afterChange {
                // Set while one side pushes a change, so the echo from the other side is ignored
                // instead of bouncing back.
                if (mutex.compareAndSet(false, true)) {
                    try {
                        comboBox.selectProvider(property.get())
                    } finally {
                        // Released in finally so a throwing update cannot leave the binding stuck.
                        mutex.set(false)
                    }
                }
            }
            comboBox.whenItemSelected {
                if (mutex.compareAndSet(false, true)) {
                    try {
                        property.set(it.provider)
                    } finally {
                        mutex.set(false)
                    }
                }
            }
        }
