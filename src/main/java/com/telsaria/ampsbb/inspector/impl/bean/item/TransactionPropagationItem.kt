/*
 * Lets the user pick the transaction propagation of a class, or none, in the same way as the
 * isolation item. The current value comes from BeanParser's transactional settings for the model's
 * PsiClass. Edits go through the class's BeanWriter inside a write command action.
 */
package com.telsaria.ampsbb.inspector.impl.bean.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.HasInputPromptTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.inspector.impl.bean.PsiClassSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.model.spring.transactional.Propagation
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction

class TransactionPropagationItem(model:PsiClassSpringInspectorModel) :
        SpringInspectorModelItem<PsiClassSpringInspectorModel, Propagation>(model), OptionsTableItem<Propagation>, HasInputPromptTableItem {

    private val beanParser: BeanParser = BeanParser.getInstance(project)

    override val inputPrompt: String? get() = "REQUIRED"

    /**
     * The null entry comes first, followed by each Propagation constant in declaration order.
     */
    override fun getOptions(): LinkedHashSet<Propagation?> {
        return Propagation.values().toCollection(LinkedHashSet<Propagation?>(listOf(null)))
    }

    /**
     * Null when there is no PsiClass or no transactional settings.
     */
    override fun doGetValue(): Propagation? {
        return model.psiClass?.let {
            beanParser.getTransactional(it)?.propagation
        }
    }

    override fun setValue_(value: Propagation?) {
        WriteCommandAction.runWriteCommandAction(project) {
            val psiClass = model.psiClass ?: return@runWriteCommandAction
            val beanWriter = BeanWriter.getInstance(psiClass) ?: return@runWriteCommandAction
            // When the parser finds no transactional settings, the ?. call makes the argument
            // null, so setTransactional receives null and the write is not skipped.
            val transactional = beanParser.getTransactional(psiClass)
            beanWriter.setTransactional(psiClass, transactional?.copy(propagation = value))
        }
    }

    override fun getName(): String = SpringBundle.message("propagation")
}
