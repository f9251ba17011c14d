/*
 * Inspector row for a bean method's destroy method, held as a nullable name. Reads go through
 * getDestroyMethod, and writes go through setInitOrDestroyMethod with isInit = false. It offers
 * the same candidate list as the init row, from getInitOrDestroyMethods.
 */
package com.telsaria.ampsbb.inspector.impl.bean.method.item

import com.telsaria.ampsbb.inspector.impl.bean.method.BeanMethodInspectorModel
import com.telsaria.ampsbb.inspector.items.DefaultCompletionPTableItem
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction

class BeanMethodDestroyItem(
    model: BeanMethodInspectorModel
) : SpringInspectorModelItem<BeanMethodInspectorModel, String?>(model), DefaultCompletionPTableItem<String?> {

    private val beanParser = BeanParser.getInstance(project)

    override fun getName(): String {
        return SpringBundle.message("destroy.method")
    }

    override fun doGetValue(): String? {
        return model.psiMethod?.let { beanParser.getDestroyMethod(it) }
    }

    /**
     * The prompt is the same fixed text for every method and does not depend on the parsed value.
     */
    override val inputPrompt: String? get() {
        return "(inferred)"
    }

    /**
     * Unlike the bean-name row, the value goes to the writer as given, with no nullize, so null
     * and an empty string may reach it differently.
     */
    override fun setValue_(value: String?) {
        WriteCommandAction.runWriteCommandAction(project) {
            val psiMethod = model.psiMethod ?: return@runWriteCommandAction
            BeanWriter.getInstance(psiMethod)?.let { writer ->
                writer.setInitOrDestroyMethod(psiMethod, value, isInit = false)
            }
        }
    }

    /**
     * Without a method, the list is empty.
     */
    override val candidates: List<String?> get() {
        val psiMethod = model.psiMethod ?: return emptyList()
        return beanParser.getInitOrDestroyMethods(psiMethod)
    }
}
