/*
 * Shows static access key names in a combo box whose list starts with a null entry, next to an add
 * button that creates a key through the connections service and selects it. Row and Cell
 * extensions place the box in a UI DSL form and keep its selection in step with an observable
 * string property in both directions.
 */
package com.telsaria.ampintellij.yc.ui.components

import com.telsaria.ampintellij.yc.connections.YCConnectionsManagementService
import com.intellij.icons.AllIcons
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

class YCStaticAccessKeyComboBox(
        val project: Project,
        val model: CollectionComboBoxModel<String> = CollectionComboBoxModel(listOf(null) + YCConnectionsManagementService.getInstance().getStaticAccessKeyNames())
) :
        ComponentWithBrowseButton<ComboBox<String?>>(ComboBox(model),
                {
                    /**
                     * A null result leaves the model untouched; otherwise the new name is appended
                     * and then selected.
                     */
                    YCConnectionsManagementService.getInstance().createStaticAccessKey(project)?.apply {
                        model.add(this.name)
                        model.selectedItem = this.name
                    }
                })
        {init {
            setButtonIcon(AllIcons.General.InlineAdd) }}

fun Row.ycStaticAccessKeyComboBox(
        project: Project
): Cell<YCStaticAccessKeyComboBox> = cell(YCStaticAccessKeyComboBox(project))

fun Cell<YCStaticAccessKeyComboBox>.bindItem(prop: ObservableMutableProperty<String>): Cell<YCStaticAccessKeyComboBox> = applyToComponent {
    // Sets the initial selection before any listener is attached, so this first value is not
    // written back to the property.
    childComponent.model.selectedItem = prop.get()
    prop.afterChange { accessKey -> childComponent.selectedItem = accessKey }
    // Skips selections that arrive while the property is already being updated
    val mutex = AtomicBoolean()
    with(childComponent) { whenItemSelected {
        if (mutex.compareAndSet(false, true)) {
            try {
                prop.set(it!!)
            } finally {
                // Clearing the flag in finally means one failing set does not block every later
                // selection.
                mutex.set(false)
            }
        }
    }}

}
