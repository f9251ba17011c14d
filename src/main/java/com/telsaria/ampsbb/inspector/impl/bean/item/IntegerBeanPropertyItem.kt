/*
 * Binds a bean property to an integer cell. The value is parsed from the stored text and written
 * back through the bean writer in a write command. The stored element is then read again so the
 * cell shows what was written.
 */
package com.telsaria.ampsbb.inspector.impl.bean.item

import com.telsaria.ampintellij.ui.ptable.PTableCellEditor
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.JpaNumberEditor
import com.telsaria.ampsbb.inspector.editor.EditorOwner
import com.telsaria.ampsbb.inspector.impl.bean.method.BeanMethodInspectorModel
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project

class IntegerBeanPropertyItem(model: BeanMethodInspectorModel, name: String, propertyName: String) :
    BeanPropertyItem<Int>(model, name, propertyName), EditorOwner {

    override fun doGetValue(): Int? {
        if (psiMethod == null) return null
        if (contextSourceClass == null) return null

        // "12.5", "abc" or a value that is not a String yields null, since toIntOrNull accepts
        // only whole numbers.
        return (elementWithValue?.value as? String)?.toIntOrNull()
    }

    override fun setValue_(value: Int?) {
        if (psiMethod == null) return
        if (contextSourceClass == null) return

        WriteCommandAction.runWriteCommandAction(project) {
            beanWriter?.writeValue(psiMethod, contextSourceClass, propertyName, value)
        }

        // Reading again refreshes the cached element so the next doGetValue sees the new text.
        elementWithValue = readValue()
    }

    override fun getEditor(project: Project): PTableCellEditor {
        return JpaNumberEditor(JpaNumberEditor.NumberType.INTEGER)
    }
}
