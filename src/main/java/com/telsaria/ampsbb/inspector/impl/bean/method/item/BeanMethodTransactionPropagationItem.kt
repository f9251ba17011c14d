/*
 * Edits the propagation in the transactional settings of the model's method. Like the isolation
 * item, it copies the parsed Transactional with only the propagation replaced, or creates a new
 * one holding just the propagation. The options start with null, followed by each Propagation
 * constant in declaration order.
 */
package com.telsaria.ampsbb.inspector.impl.bean.method.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.HasInputPromptTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.inspector.impl.bean.PsiMethodSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.model.spring.transactional.Propagation
import com.telsaria.ampsbb.model.spring.transactional.Transactional
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction

class BeanMethodTransactionPropagationItem(model: PsiMethodSpringInspectorModel)
    : SpringInspectorModelItem<PsiMethodSpringInspectorModel, Propagation>(model),
        OptionsTableItem<Propagation>, HasInputPromptTableItem {
    override fun getName(): String {
        return SpringBundle.message("propagation")
    }

    /**
     * Lazy, so the parser is looked up on the first read or write rather than at construction.
     */
    private val beanParser by lazy { BeanParser.getInstance(project) }

    private val transactional: Transactional?
        get() = model.psiMethod?.let { beanParser.getTransactional(it) }

    override fun doGetValue(): Propagation? {
        return transactional?.propagation
    }

    override fun setValue_(value: Propagation?) {
        WriteCommandAction.runWriteCommandAction(project) {
            // The local is not yet in scope here, so the right side calls the re-parsing property
            // getter. The result is built before the method check, and with no method it is
            // discarded and nothing is written.
            val transactional = transactional?.copy(propagation = value)
                    ?: Transactional(propagation = value)
            model.psiMethod?.let { psiMethod ->
                BeanWriter.getInstance(psiMethod)?.setTransactional(psiMethod, transactional)
            }
        }
    }

    override fun getOptions(): LinkedHashSet<Propagation?> {
        return Propagation.values().toCollection(linkedSetOf(null))
    }

    override val inputPrompt: String? get() = "REQUIRED"
}
