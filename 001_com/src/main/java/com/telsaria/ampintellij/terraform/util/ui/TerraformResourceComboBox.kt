package com.telsaria.ampintellij.terraform.util.ui

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.resources.TerraformResourceKind
import com.telsaria.ampintellij.terraform.resources.TerraformResourceSupportService
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.terraform.util.TerraformReference
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

fun Row.tfResourceComboBox(
    project: Project,
    tfConfiguration: TFConfiguration,
): Cell<TerraformResourceComboBoxWithBrowse> {
    val comboBoxWithBrowse = TerraformResourceComboBoxWithBrowse(project, tfConfiguration)
    return cell(comboBoxWithBrowse)
}

fun Row.tfResourceComboBox(
    project: Project,
    viewModel: TerraformResourceConfigurableViewModel,
): Cell<TerraformResourceComboBoxWithBrowse> {
    val comboBoxWithBrowse = TerraformResourceComboBoxWithBrowse(project, viewModel.tfConfiguration, viewModel.fileName)
    return cell(comboBoxWithBrowse)
}

fun Cell<TerraformResourceComboBoxWithBrowse>.addResourceType(
    providerId: String,
    type: String,
    idExpr: String,
    resourceKinds: List<TerraformResourceKind> = listOf(TerraformResourceKind.RESOURCE, TerraformResourceKind.DATA),
    excludeActions: Boolean = false,
    userDataProvider: UserDataHolder.() -> Unit = {}
) = applyToComponent {
    comboBox.addResourceType(providerId, type, resourceKinds, idExpr, excludeActions, userDataProvider)
    // Refresh after adding types so the browse button shows once the combo box has actions.
    refresh()
}

fun Cell<TerraformResourceComboBoxWithBrowse>.addVariables(
    typeExpr: String,
    defaultSensitive: Boolean? = null,
    nameProvider: (() -> String)? = null
) = applyToComponent {
    comboBox.addVariables(typeExpr, defaultSensitive, nameProvider)
    // Refresh after adding variables so the browse button shows once the combo box has actions.
    refresh()
}

fun Cell<TerraformResourceComboBoxWithBrowse>.addResourceType(
    resourceId: String,
    idExpr: String,
    userDataProvider: UserDataHolder.() -> Unit = {}
) = applyToComponent {
    // An unknown resource id adds nothing and skips the refresh.
    val resourceSupport = TerraformResourceSupportService.getInstance().findResource(resourceId) ?: return@applyToComponent
    comboBox.addResourceType(resourceSupport, idExpr, userDataProvider)
    refresh()
}

/**
 * No refresh here, so adding an empty item never changes whether the browse button is shown.
 */
fun Cell<TerraformResourceComboBoxWithBrowse>.addEmptyItem(emptyText: String) = applyToComponent {
    comboBox.addEmptyItem(emptyText)
}

fun Cell<TerraformResourceComboBoxWithBrowse>.bindItem(
    property: ObservableMutableProperty<TerraformReference?>,
    initialValueFromComboBox: Boolean = false
) = applyToComponent {
    val comboBox = childComponent as TerraformResourceComboBox
    // The combo box's current selection is used only when asked for and only when it is a
    // reference; an empty item or a non-reference falls back to pushing the property's value into
    // the combo box.
    val initialRef = (if (initialValueFromComboBox) (comboBox.selectedItem as? TerraformResourceComboBox.Item.Ref)?.ref else null)
    if (initialValueFromComboBox && initialRef != null) {
        property.set(initialRef)
    } else {
        comboBox.setSelectedTerraformReference(property.get())
    }

    // Prevents the property and the combo box selection from updating each other in a loop
    val mutex = AtomicBoolean()
    property.afterChange {
        if (mutex.compareAndSet(false, true)) {
            try {
                // Runs with the guard held, so a selection event raised by this call does not
                // write back into the property.
                comboBox.setSelectedTerraformReference(property.get())
            } finally {
                mutex.set(false)
            }
        }
    }
    // Selecting the empty item clears the property to null; other non-reference items leave the
    // property unchanged.
    comboBox.whenItemSelected { item ->

        if (item is TerraformResourceComboBox.Item.Empty) {
            if (mutex.compareAndSet(false, true)) {
                try {
                    property.set(null)
                } finally {
                    mutex.set(false)
                }
            }
        }

        (item as? TerraformResourceComboBox.Item.Ref)?.ref?.also {
            // The guard drops the property change that this set would otherwise echo back into the
            // combo box.
            if (mutex.compareAndSet(false, true)) {
                try {
                    property.set(it)
                } finally {
                    mutex.set(false)
                }
            }
        }
    }
}
