/*
 * Shows and edits a bean class's scope proxy mode as a choice among the ScopeProxyMode constants.
 * The current mode comes from BeanParser for the model's PsiClass, and DEFAULT is supplied as the
 * item's default value. A chosen mode is written back through the class's BeanWriter within a
 * write command action.
 */
package com.telsaria.ampsbb.inspector.impl.bean.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.HasInputPromptTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.inspector.impl.bean.SpringComponentInspectorModel
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.model.spring.ScopeProxyMode
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project

class ScopeProxyModeItem(project: Project, model: SpringComponentInspectorModel) :
        SpringInspectorModelItem<SpringComponentInspectorModel, ScopeProxyMode>(model),
        OptionsTableItem<ScopeProxyMode>, HasInputPromptTableItem {

    private val beanParser: BeanParser = BeanParser.getInstance(project)

    override fun getDefaultValue(): ScopeProxyMode {
        return ScopeProxyMode.DEFAULT
    }

    /**
     * Yields null when the model has no PsiClass.
     */
    override fun doGetValue(): ScopeProxyMode? {
        return model.psiClass?.let {
            beanParser.getScopeProxyMode(it)
        }
    }

    /**
     * A null value is passed straight to setScopeProxyMode, while a missing class or writer leaves
     * the source unchanged.
     */
    override fun setValue_(value: ScopeProxyMode?) {
        WriteCommandAction.runWriteCommandAction(project) {
            val psiClass = model.psiClass ?: return@runWriteCommandAction
            val beanWriter = BeanWriter.getInstance(psiClass) ?: return@runWriteCommandAction
            beanWriter.setScopeProxyMode(psiClass, value)
        }
    }

    /**
     * The options follow the enum's declaration order.
     */
    override fun getOptions(): LinkedHashSet<ScopeProxyMode> {
        return ScopeProxyMode.values().toCollection(LinkedHashSet())
    }

    override fun getName(): String = SpringBundle.message("proxy.mode")
}
