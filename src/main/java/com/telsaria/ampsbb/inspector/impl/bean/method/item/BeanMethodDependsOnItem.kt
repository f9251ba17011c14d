/*
 * Inspector row for a method's depends-on list. The list is shown as one comma-separated string,
 * and edited text is parsed back into bean names before writing. Completion candidates come from
 * BeanParser.getDependencies, limited to the method's resolve scope.
 */
package com.telsaria.ampsbb.inspector.impl.bean.method.item

import com.telsaria.ampsbb.inspector.impl.bean.method.BeanMethodInspectorModel
import com.telsaria.ampsbb.inspector.items.DefaultCompletionPTableItem
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction

class BeanMethodDependsOnItem(
        model: BeanMethodInspectorModel
) : SpringInspectorModelItem<BeanMethodInspectorModel, String>(model), DefaultCompletionPTableItem<String> {

    private val beanParser = BeanParser.getInstance(project)

    override fun getName(): String {
        return SpringBundle.message("depends.on")
    }

    override fun doGetValue(): String? {
        val psiMethod = model.psiMethod ?: return null

        // For example, ["a", "b"] is shown as "a, b", and an empty list is shown as an empty
        // string.
        return beanParser.getDependsOn(psiMethod).joinToString(", ")
    }

    override fun setValue_(value: String) {
        // Parsing happens before the write command. For example, "a, ,b " becomes ["a", "b"], and
        // blank input gives an empty list, which is still passed to setDependsOn.
        val beans = value.split(",").map { it.trim() }.filter { it.isNotBlank() }
        WriteCommandAction.runWriteCommandAction(project) {
            val psiMethod = model.psiMethod ?: return@runWriteCommandAction
            BeanWriter.getInstance(psiMethod)?.let { writer ->
                writer.setDependsOn(psiMethod, beans)
            }
        }
    }

    /**
     * With no method or no scope, completion offers nothing.
     */
    override val candidates: List<String> get() {
        val psiMethod = model.psiMethod
        return if (psiMethod != null) {
            val searchScope = psiMethod.resolveScope
            if (searchScope != null) {
                beanParser.getDependencies(searchScope)
            } else {
                emptyList()
            }
        } else {
            emptyList()
        }
    }
}
