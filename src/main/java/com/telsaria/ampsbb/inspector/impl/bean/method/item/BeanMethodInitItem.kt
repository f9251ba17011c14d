/*
 * Inspector row for a bean method's init method, held as a nullable name. It mirrors the destroy
 * row except that it reads getInitMethod and writes with isInit = true. It also defines no input
 * prompt of its own.
 */
package com.telsaria.ampsbb.inspector.impl.bean.method.item

import com.telsaria.ampsbb.inspector.impl.bean.method.BeanMethodInspectorModel
import com.telsaria.ampsbb.inspector.items.DefaultCompletionPTableItem
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction

class BeanMethodInitItem(
    model: BeanMethodInspectorModel
) : SpringInspectorModelItem<BeanMethodInspectorModel, String?>(model), DefaultCompletionPTableItem<String?> {

    private val beanParser = BeanParser.getInstance(project)

    override fun getName(): String {
        return SpringBundle.message("init.method")
    }

    /**
     * If the model has no method, the cell reads as null.
     */
    override fun doGetValue(): String? {
        return model.psiMethod?.let { beanParser.getInitMethod(it) }
    }

    override fun setValue_(value: String?) {
        WriteCommandAction.runWriteCommandAction(project) {
            // The method is re-read inside the write command, and the edit is skipped if it is
            // gone.
            val psiMethod = model.psiMethod ?: return@runWriteCommandAction
            BeanWriter.getInstance(psiMethod)?.let { writer ->
                writer.setInitOrDestroyMethod(psiMethod, value, isInit = true)
            }
        }
    }

    /**
     * Candidates are shared with the destroy row, so both rows offer the same names.
     */
    override val candidates: List<String?> get() {
        val psiMethod = model.psiMethod ?: return emptyList()
        return beanParser.getInitOrDestroyMethods(psiMethod)
    }
}
