/*
 * Reads and writes through the inherited bean state. elementWithValue holds the last read value,
 * beanWriter writes new text, and then the value is read again so the row shows what was written.
 */
package com.telsaria.ampsbb.inspector.impl.bean.item

import com.telsaria.ampsbb.inspector.impl.bean.method.BeanMethodInspectorModel
import com.intellij.openapi.command.WriteCommandAction

/**
 * Bean property whose value refers to another bean: shown as the text of the referring expression
 * and written back as that expression, unquoted.
 */
class BeanReferenceBeanPropertyItem(model: BeanMethodInspectorModel,
                                    name: String,
                                    propertyName: String) :
        BeanPropertyItem<String>(model, name, propertyName) {

    override fun doGetValue(): String {
        // Without a method or source class there is nothing to read, so the row shows empty.
        if (psiMethod == null || contextSourceClass == null) return ""
        val holder = elementWithValue ?: return ""
        return holder.psiElement?.text ?: holder.value?.toString() ?: ""
    }

    override fun setValue_(value: String) {
        val psiMethod = psiMethod ?: return
        val contextSourceClass = contextSourceClass ?: return
        // Blank text is ignored rather than written, so this row cannot clear the reference.
        if (value.isBlank()) return

        WriteCommandAction.runWriteCommandAction(project) {
            beanWriter?.writeValue(psiMethod, contextSourceClass, propertyName, value)
        }
        elementWithValue = readValue()
    }
}
