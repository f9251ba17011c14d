/*
 * Edits the read-only flag in the transactional settings of the model's method as a boolean cell.
 * Reading treats a missing Transactional or an unset flag as false. Writing copies the parsed
 * settings with the new flag, or creates a Transactional holding only that flag.
 */
package com.telsaria.ampsbb.inspector.impl.bean.method.item

import com.telsaria.ampsbb.inspector.impl.bean.PsiMethodSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.BooleanPTableItem
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.model.spring.transactional.Transactional
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction

class BeanMethodTransactionReadOnlyItem(model: PsiMethodSpringInspectorModel): BooleanPTableItem<PsiMethodSpringInspectorModel>(model) {
    private val beanParser by lazy { BeanParser.getInstance(project) }

    override fun getName(): String {
        return SpringBundle.message("read.only")
    }

    private val transactional: Transactional?
        get() = model.psiMethod?.let { beanParser.getTransactional(it) }

    override fun doGetValue(): Boolean {
        return transactional?.readonly ?: false
    }

    override fun setValue_(value: Boolean) {
        WriteCommandAction.runWriteCommandAction(project) {
            // false is stored as absent
            val readonly = if (value) value else null
            // With false, the copy clears readonly. With no existing settings, a Transactional
            // holding only a null flag is still created and written.
            val transactional = transactional?.copy(readonly = readonly)
                    ?: Transactional(readonly = readonly)
            model.psiMethod?.let { psiMethod ->
                BeanWriter.getInstance(psiMethod)?.setTransactional(psiMethod, transactional)
            }
        }
    }
}
