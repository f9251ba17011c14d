/*
 * Edits a string-valued property of a bean method. It reads the value from the cached
 * elementWithValue and writes it through beanWriter as a Java string literal.
 */
package com.telsaria.ampsbb.inspector.impl.bean.item

import com.telsaria.ampsbb.inspector.impl.bean.method.BeanMethodInspectorModel
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.text.StringUtil

class StringBeanPropertyItem(model: BeanMethodInspectorModel,
                             name: String,
                             propertyName: String) :
        BeanPropertyItem<String>(model, name, propertyName) {

    /**
     * psiMethod and contextSourceClass act only as guards here: if either is missing, or the
     * stored value is not a String, the result is an empty string.
     */
    override fun doGetValue(): String {
        val psiMethod = psiMethod ?: return ""
        val contextSourceClass = contextSourceClass ?: return ""

        val elementWithValue = elementWithValue
        val value = elementWithValue?.value

        if (value is String) {
            return value
        }

        return ""
    }

    override fun setValue_(value: String) {
        val psiMethod = psiMethod ?: return
        val contextSourceClass = contextSourceClass ?: return

        WriteCommandAction.runWriteCommandAction(project) {
            // The text is wrapped in double quotes to form a string literal; quotes and other
            // special characters inside the value are escaped.
            beanWriter?.writeValue(psiMethod, contextSourceClass, propertyName,
                    "\"${StringUtil.escapeStringCharacters(value)}\"")
        }

        // Refreshing after the write action lets later reads see the new literal instead of the
        // old cached value.
        elementWithValue = readValue()
    }
}
