/*
 * Edits the isolation level in the transactional settings of the model's method. The current
 * Transactional is parsed afresh on each access, so a write copies the existing settings and
 * replaces only the isolation, keeping the other attributes. When no settings exist, a new
 * Transactional holding just the isolation is created. The options list null first, then each
 * Isolation constant.
 */
package com.telsaria.ampsbb.inspector.impl.bean.method.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.HasInputPromptTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.inspector.impl.bean.PsiMethodSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.model.spring.transactional.Isolation
import com.telsaria.ampsbb.model.spring.transactional.Transactional
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction

class BeanMethodTransactionIsolationItem(model: PsiMethodSpringInspectorModel)
    : SpringInspectorModelItem<PsiMethodSpringInspectorModel, Isolation>(model),
        OptionsTableItem<Isolation>, HasInputPromptTableItem {
    private val beanParser by lazy { BeanParser.getInstance(project) }

    override fun getName(): String {
        return SpringBundle.message("isolation")
    }

    /**
     * This property has no cache: each read calls the parser, so it reflects the source at that
     * moment.
     */
    private val transactional: Transactional?
        get() = model.psiMethod?.let { beanParser.getTransactional(it) }

    override fun doGetValue(): Isolation? {
        return transactional?.isolation
    }

    override fun setValue_(value: Isolation?) {
        WriteCommandAction.runWriteCommandAction(project) {
            model.psiMethod?.let { psiMethod ->
                val writer = BeanWriter.getInstance(psiMethod)
                writer?.let {
                    // This is read inside the write command, so the copy is based on the source
                    // state at the time of writing.
                    val transactional = transactional?.copy(isolation = value)
                            ?: Transactional(isolation = value)
                    writer.setTransactional(psiMethod, transactional)
                }
            }
        }
    }

    override fun getOptions(): LinkedHashSet<Isolation?> {
        // Seeding the set with null puts a null entry before the constants, which offers no
        // explicit isolation.
        return Isolation.values().toCollection(linkedSetOf(null))
    }

    override val inputPrompt: String? get() = "DEFAULT"
}
