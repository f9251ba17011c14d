/*
 * Binds a bean class's lazy flag to a boolean cell, reading it through BeanParser and writing it
 * through BeanWriter inside a write command.
 */
package com.telsaria.ampsbb.inspector.impl.bean.item

import com.telsaria.ampsbb.inspector.impl.bean.SpringComponentInspectorModel
import com.telsaria.ampsbb.inspector.items.BooleanPTableItem
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction

class LazyBeanItem(model: SpringComponentInspectorModel) : BooleanPTableItem<SpringComponentInspectorModel>(model) {

    private val beanParser = BeanParser.getInstance(project)

    override fun getName() = SpringBundle.message("lazy")

    /**
     * Reports false when the model has no class.
     */
    override fun doGetValue(): Boolean {
        val psiClass = model.psiClass
        return if (psiClass != null)
            beanParser.isLazy(psiClass)
        else
            false
    }

    override fun setValue_(value: Boolean) {
        WriteCommandAction.runWriteCommandAction(project) {
            // The class is looked up inside the command, and return@ leaves only the lambda, so a
            // missing class or writer means no edit.
            val psiClass = model.psiClass ?: return@runWriteCommandAction
            BeanWriter.getInstance(psiClass)?.setLazy(psiClass, value)
        }
    }
}
