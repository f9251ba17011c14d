/*
 * Read-only table editor that shows the item's value in a label; setProperty copies the value in
 * and getValue hands the same value back, so nothing is edited.
 */
package com.telsaria.ampsbb.inspector.editor

import com.telsaria.ampintellij.ui.ptable.BaseComponentEditor
import com.telsaria.ampsbb.inspector.items.ReadOnlyStringPTableItem
import com.intellij.ui.components.JBLabel

class ReadOnlyColoredEditor : BaseComponentEditor<ReadOnlyStringPTableItem>() {

    protected var editorComponent: JBLabel = JBLabel()
    protected var myValue: Any? = null

    override fun getComponent() = editorComponent

    override fun getValue() = myValue

    override fun setProperty(propertyItem: ReadOnlyStringPTableItem) {
        super.setProperty(propertyItem)

        myValue = propertyItem.value
        editorComponent.text = propertyItem.value

    }
}
