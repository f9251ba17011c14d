/*
 * Presents a class's transactional read-only flag as a boolean row. Reading looks up the
 * transactional settings that BeanParser finds on the model's PsiClass. Writing copies those
 * settings with the new flag and hands them to the class's BeanWriter inside a write command
 * action.
 */
package com.telsaria.ampsbb.inspector.impl.bean.item

import com.telsaria.ampsbb.inspector.impl.bean.PsiClassSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.BooleanPTableItem
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction

class TransactionReadOnlyItem(model: PsiClassSpringInspectorModel) : BooleanPTableItem<PsiClassSpringInspectorModel>(model) {

    private val beanParser: BeanParser = BeanParser.getInstance(project)

    /**
     * Falls back to false when there is no PsiClass, no transactional settings, or no readonly
     * value, so an absent flag reads the same as an explicit false.
     */
    override fun doGetValue(): Boolean {
        return (model as PsiClassSpringInspectorModel).psiClass?.let {
            beanParser.getTransactional(it)?.readonly
        } ?: false
    }

    override fun setValue_(value: Boolean) {
        WriteCommandAction.runWriteCommandAction(project) {
            val psiClass = (model as PsiClassSpringInspectorModel).psiClass ?: return@runWriteCommandAction
            val beanWriter = BeanWriter.getInstance(psiClass) ?: return@runWriteCommandAction
            // Nothing is written when the class has no transactional settings.
            val transactional = beanParser.getTransactional(psiClass) ?: return@runWriteCommandAction
            // Only readonly changes.
            beanWriter.setTransactional(psiClass, transactional.copy(readonly = value))
        }
    }

    override fun getName(): String = SpringBundle.message("read.only")
}
