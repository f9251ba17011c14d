/*
 * A yes/no inspector row for a Spring bean method. It reads as true when the bean parser finds a
 * Transactional on the method. Toggling it writes a fresh Transactional, or removes it, inside a
 * write command.
 */
package com.telsaria.ampsbb.inspector.impl.bean.method.item

import com.telsaria.ampsbb.inspector.impl.bean.PsiMethodSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.BooleanPTableItem
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.model.spring.transactional.Transactional
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction

class BeanMethodTransactionalItem(model: PsiMethodSpringInspectorModel) : BooleanPTableItem<PsiMethodSpringInspectorModel>(model) {

    private val beanParser by lazy {
        BeanParser.getInstance(project)
    }

    override fun getName() = SpringBundle.message("enabled")

    /**
     * Recomputed on every read, so the row follows the current source. It is null when the model
     * holds no method.
     */
    private val transactional: Transactional?
        get() = (model as PsiMethodSpringInspectorModel).psiMethod?.let {
            beanParser.getTransactional(it)
        }

    override fun doGetValue() = transactional != null

    override fun setValue_(value: Boolean) {
        WriteCommandAction.runWriteCommandAction(project) {
            // If the method is gone, the write command ends without changes; a null BeanWriter
            // also leaves the code untouched.
            val psiMethod = (model as PsiMethodSpringInspectorModel).psiMethod ?: return@runWriteCommandAction
            BeanWriter.getInstance(psiMethod)?.apply {
                if (value) {
                    setTransactional(psiMethod, Transactional())
                } else {
                    setTransactional(psiMethod, null)
                }
            }
        }
    }
}
