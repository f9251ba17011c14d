/*
 * Provides a combo box of the providers in one Terraform configuration that match a single
 * provider bean, plus form-builder helpers that place it in a row and keep it in sync with an
 * observable property. The list is filled and its first entry selected on construction.
 * addProvider can later append and select a newly created provider. bindItem seeds one side from
 * the other, then mirrors later changes both ways.
 */
package com.telsaria.ampintellij.terraform.util.ui

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFProvider
import com.telsaria.ampintellij.terraform.model.utils.findProviderName
import com.telsaria.ampintellij.terraform.model.utils.getProvidersByName
import com.telsaria.ampintellij.terraform.providers.TFProviderService
import com.telsaria.ampintellij.terraform.providers.TerraformProviderBean
import com.telsaria.ampintellij.ui.JpbColor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes

import javax.swing.JList
import com.telsaria.ampintellij.terraform.providers.TerraformProviderService
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

class TerraformProviderComboBox(
        val project: Project,
        val tfConfiguration: TFConfiguration,
        val providerBean: TerraformProviderBean
) : ComboBox<TerraformProviderComboBox.Item>(CollectionComboBoxModel()) {

    /**
     * The superclass is always built with a CollectionComboBoxModel, so this cast holds.
     */
    private val myModel = model as CollectionComboBoxModel<Item>
    private val myRenderer = object : ColoredListCellRenderer<Item>() {
        override fun customizeCellRenderer(list: JList<out Item>, value: Item?, index: Int, selected: Boolean, hasFocus: Boolean) {
            if (value != null) {
                val provider = value.provider
                // Only items added through addProvider carry renderAsNew and are drawn in green;
                // items loaded at construction use regular text.
                val attrs = if (value.renderAsNew) {
                    SimpleTextAttributes(0, JpbColor.GREEN)
                } else {
                    SimpleTextAttributes.REGULAR_ATTRIBUTES
                }
                this.append(provider.ref, attrs)
                this.icon = providerBean.icon
            }
        }
    }

    init {
        isSwingPopup = false
        renderer = myRenderer
        // The provider name is resolved from the bean's source and name within this configuration,
        // and every provider with that name becomes an item.
        val providerName = tfConfiguration.findProviderName(providerBean.source, providerBean.name)
        val items = tfConfiguration.getProvidersByName(providerName).map { Item(it) }
        myModel.replaceAll(items)
        // Selects the first provider, or nothing when the configuration has none.
        myModel.selectedItem = items.firstOrNull()
    }

    fun addProvider() {
        // The service creates the provider in the configuration; a null result leaves the list and
        // selection unchanged.
        val provider = TFProviderService.getInstance().addProvider(project, tfConfiguration, providerBean)
        if (provider != null) {
            val item = Item(provider, true)
            myModel.add(item)
            myModel.selectedItem = item
        }
    }

    fun selectProvider(provider: TFProvider?) {
        if (provider != null) {
            // Items are matched by ref, so another TFProvider instance with the same ref still
            // selects the entry; null or unknown providers leave the selection as it is.
            val item = myModel.items.firstOrNull { it.provider.ref == provider.ref }
            if (item != null) {
                selectedItem = item
            }
        }
    }

    class Item(val provider: TFProvider, val renderAsNew: Boolean = false)

}

/**
 * The !! throws a NullPointerException when no provider bean is registered under providerId.
 */
fun Row.tfProviderComboBox(project: Project, tfConfiguration: TFConfiguration, providerId: String): Cell<TerraformProviderComboBoxWithBrowse> {
    val bean: TerraformProviderBean = TerraformProviderService.getInstance().findProvider(providerId)!!
    return cell(TerraformProviderComboBoxWithBrowse(project, tfConfiguration, bean))
}

fun Cell<TerraformProviderComboBoxWithBrowse>.bindItem(property: ObservableMutableProperty<TFProvider?>, initialValueFromComboBox: Boolean = false): Cell<TerraformProviderComboBoxWithBrowse> =
        applyToComponent {

            val comboBox = (this as TerraformProviderComboBoxWithBrowse).comboBox
            // With initialValueFromComboBox the property takes the current provider, or null if
            // nothing is selected; otherwise the combo box tries to select the property's value.
            if (initialValueFromComboBox) {
                property.set((comboBox.selectedItem as? TerraformProviderComboBox.Item)?.provider)
            } else {
                comboBox.selectProvider(property.get())
            }
            // guards against the property and the combo box updating each other in a loop
            val mutex = AtomicBoolean()
            // The selection change made here fires the item listener below while the flag is held,
            // so the value is not written back into the property.
            property.afterChange {
                if (mutex.compareAndSet(false, true)) {
                    try {
                        comboBox.selectProvider(property.get())
                    } finally {
                        mutex.set(false)
                    }
                }
            }
            // Copies the newly selected provider into the property, unless the selection was
            // itself caused by the property listener above.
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
