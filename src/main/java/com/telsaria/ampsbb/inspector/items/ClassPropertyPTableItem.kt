/*
 * Abstract string property item whose cells draw through ClassCellRenderer, showing class names
 * with their packages.
 */
package com.telsaria.ampsbb.inspector.items

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import javax.swing.table.TableCellRenderer

abstract class ClassPropertyPTableItem(
    model: PropertySourceSpringInspectorModel,
    propertyKey: String,
    name: String
) : StringPropertyPTableItem(model, propertyKey, name), OptionsTableItem<String> {

    override fun getCellRenderer(): TableCellRenderer? {
        // Each call returns a new renderer.
        return ClassCellRenderer()
    }
}
