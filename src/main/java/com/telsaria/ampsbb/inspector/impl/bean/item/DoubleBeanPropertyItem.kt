/*
 * Binds a bean property to a double cell. The value is parsed from the stored text and written
 * back through the bean writer in a write command. The stored element is then read again so the
 * cell reflects what was written.
 */
package com.telsaria.ampsbb.inspector.impl.bean.item

import com.telsaria.ampintellij.ui.ptable.PTableCellEditor
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.JpaNumberEditor
import com.telsaria.ampsbb.inspector.editor.EditorOwner
import com.telsaria.ampsbb.inspector.impl.bean.method.BeanMethodInspectorModel
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project

class DoubleBeanPropertyItem(model: BeanMethodInspectorModel, name: String, propertyName: String) :
    BeanPropertyItem<Double>(model, name, propertyName), EditorOwner {

    override fun doGetValue(): Double? {
        if (psiMethod == null) return null
        if (contextSourceClass == null) return null

        // Text that is not a String, or does not parse, such as "abc", yields null rather than an
        // error.
        return (elementWithValue?.value as? String)?.toDoubleOrNull()
    }

    override fun setValue_(value: Double?) {
        if (psiMethod == null) return
        if (contextSourceClass == null) return

        WriteCommandAction.runWriteCommandAction(project) {
            beanWriter?.writeValue(psiMethod, contextSourceClass, propertyName, value)
        }

        // Reading again refreshes the cached element so the next doGetValue sees the new text.
        elementWithValue = readValue()
    }

    override fun getEditor(project: Project): PTableCellEditor {
        return JpaNumberEditor(JpaNumberEditor.NumberType.DOUBLE)
    }
}
