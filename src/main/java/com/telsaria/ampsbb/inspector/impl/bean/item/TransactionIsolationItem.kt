/*
 * Lets the user pick the transaction isolation level of a class, or none. The current level is
 * taken from the transactional settings that BeanParser finds on the model's PsiClass. A change is
 * written back by copying those settings with the new isolation and passing them to the class's
 * BeanWriter inside a write command action.
 */
package com.telsaria.ampsbb.inspector.impl.bean.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.HasInputPromptTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.inspector.impl.bean.PsiClassSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.model.spring.transactional.Isolation
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction

class TransactionIsolationItem(model: PsiClassSpringInspectorModel) :
        SpringInspectorModelItem<PsiClassSpringInspectorModel, Isolation>(model), OptionsTableItem<Isolation>, HasInputPromptTableItem {

    private val beanParser: BeanParser = BeanParser.getInstance(project)

    override val inputPrompt: String? get() = "DEFAULT"

    /**
     * Seeding the LinkedHashSet with null puts the empty choice first, followed by every Isolation
     * constant in declaration order.
     */
    override fun getOptions(): LinkedHashSet<Isolation?> {
        return Isolation.values().toCollection(LinkedHashSet<Isolation?>(listOf(null)))
    }

    /**
     * Null when there is no PsiClass, no transactional settings, or no isolation set.
     */
    override fun doGetValue(): Isolation? {
        return model.psiClass?.let {
            beanParser.getTransactional(it)?.isolation
        }
    }

    override fun setValue_(value: Isolation?) {
        WriteCommandAction.runWriteCommandAction(project) {
            val psiClass = model.psiClass ?: return@runWriteCommandAction
            // This write relies on transactional settings already being present; nothing is
            // written when the parser finds none.
            val transactional = beanParser.getTransactional(psiClass) ?: return@runWriteCommandAction
            val beanWriter = BeanWriter.getInstance(psiClass) ?: return@runWriteCommandAction
            // copy keeps every other transactional field as the parser read it.
            beanWriter.setTransactional(psiClass, transactional.copy(isolation = value))
        }
    }

    override fun getName(): String = SpringBundle.message("isolation")
}
