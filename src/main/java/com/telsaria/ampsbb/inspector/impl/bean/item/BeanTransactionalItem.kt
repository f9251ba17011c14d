/*
 * Shows and toggles whether a Spring component class is transactional. The value is true whenever
 * BeanParser finds transactional settings on the class. Writes go through BeanWriter inside a
 * write command.
 */
package com.telsaria.ampsbb.inspector.impl.bean.item

import com.telsaria.ampsbb.inspector.impl.bean.PsiClassSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.BooleanPTableItem
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.model.spring.transactional.Transactional
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction

class BeanTransactionalItem(model: PsiClassSpringInspectorModel) : BooleanPTableItem<PsiClassSpringInspectorModel>(model) {

    private val beanParser = BeanParser.getInstance(project)

    override fun getName(): String {
        return SpringBundle.message("enabled")
    }

    override fun doGetValue(): Boolean {
        val transactional = model.psiClass?.let { beanParser.getTransactional(it) }
        return transactional != null;
    }

    override fun setValue_(value: Boolean) {
        WriteCommandAction.runWriteCommandAction(project) {
            // Without a class in the model, nothing is written.
            val psiClass = model.psiClass ?: return@runWriteCommandAction
            val beanWriter = BeanWriter.getInstance(psiClass)
            // Enabling writes a Transactional whose three arguments are all null; disabling passes
            // null instead of a Transactional.
            if (value) {
                beanWriter?.setTransactional(psiClass, Transactional(null, null, null))
            } else {
                beanWriter?.setTransactional(psiClass, null)
            }
        }
    }
}
