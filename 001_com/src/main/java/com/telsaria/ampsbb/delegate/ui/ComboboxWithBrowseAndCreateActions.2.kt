package com.telsaria.ampsbb.delegate.ui

import com.telsaria.ampjpb.ui.EntryModel
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.MutableProperty

/**
 * Two-way binding: the combobox selection is written to the property, and any item change also
 * pushes the selected entry's item into the property.
 */
fun <T:Any> Cell<ComboboxWithBrowseAndCreateActions<T>>.bindItem(property: GraphProperty<T?>): Cell<ComboboxWithBrowseAndCreateActions<T>> {
    return bind({component.childComponent.selectedItem}, {comp, value -> comp.childComponent.selectedItem = value}, MutableProperty({property.get()}, {property.set(it)}) )
        .also {
            component.childComponent.addItemListener {
                val node = it.item as? EntryModel<T>?
                if (property.get() != node?.item) {
                    property.set(node?.item)
                }
            }
        }
}
