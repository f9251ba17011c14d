/*
 * Boolean form of the bean property row, using the boolean editor and renderer. It reads the value
 * the base class cached at construction and writes new values through beanWriter. After each write
 * it reloads that cache, so the row shows what the source now holds.
 */
package com.telsaria.ampsbb.inspector.impl.bean.item

import com.telsaria.ampintellij.ui.ptable.PTableCellEditor
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.BooleanEditor
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdrenderer.BooleanRenderer
import com.telsaria.ampsbb.inspector.editor.EditorOwner
import com.telsaria.ampsbb.inspector.editor.RendererOwner
import com.telsaria.ampsbb.inspector.impl.bean.method.BeanMethodInspectorModel
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project

import javax.swing.table.TableCellRenderer

class BooleanBeanPropertyItem(model: BeanMethodInspectorModel, name: String, propertyName: String) :
    BeanPropertyItem<Boolean>(model, name, propertyName), EditorOwner, RendererOwner {
    override fun doGetValue(): Boolean {
        if (psiMethod == null) {
            return false
        }
        if (contextSourceClass == null) {
            return false
        }

        // A string counts as true only when it is exactly "true", so "TRUE" or "yes" reads as
        // false; other value types and a missing value also give false.
        return when (elementWithValue?.value) {
            is String -> elementWithValue?.value == "true"
            is Boolean -> elementWithValue?.value == true
            else -> false
        }
    }

    override fun setValue_(value: Boolean) {
        if (psiMethod == null) {
            return
        }
        if (contextSourceClass == null) {
            return
        }
        WriteCommandAction.runWriteCommandAction(project) {
            beanWriter?.writeValue(psiMethod, contextSourceClass, propertyName, value)
        }
        // Refreshing after the write keeps doGetValue from returning the value read at
        // construction.
        elementWithValue = readValue()
    }

    override fun getEditor(project: Project): PTableCellEditor {
        return BooleanEditor()
    }

    override val renderer: TableCellRenderer get() {
        return BooleanRenderer()
    }
}
