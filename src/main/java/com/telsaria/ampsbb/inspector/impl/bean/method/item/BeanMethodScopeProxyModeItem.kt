/*
 * Edits the scope proxy mode of the model's bean method as a choice among every ScopeProxyMode
 * constant. Reads come from the bean parser, writes go through the bean writer inside a write
 * command, and DEFAULT is reported as the default value.
 */
package com.telsaria.ampsbb.inspector.impl.bean.method.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.HasInputPromptTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.inspector.impl.bean.method.BeanMethodInspectorModel
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.model.spring.ScopeProxyMode
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction

class BeanMethodScopeProxyModeItem(model: BeanMethodInspectorModel):
        SpringInspectorModelItem<BeanMethodInspectorModel, ScopeProxyMode>(model),
        OptionsTableItem<ScopeProxyMode>, HasInputPromptTableItem {
    private val beanParser = BeanParser.getInstance(project)

    override fun getName(): String {
        return SpringBundle.message("proxy.mode")
    }

    /**
     * The nullable value is passed to the writer as is. Nothing is written without a method or a
     * writer.
     */
    override fun setValue_(value: ScopeProxyMode?) {
        WriteCommandAction.runWriteCommandAction(project) {
            model.psiMethod?.let { BeanWriter.getInstance(it)?.setScopeProxyMode(it, value) }
        }
    }

    override fun getDefaultValue(): ScopeProxyMode {
        return ScopeProxyMode.DEFAULT
    }

    override fun doGetValue(): ScopeProxyMode? {
        return model.psiMethod?.let { beanParser.getScopeProxyMode(it) }
    }

    override fun getOptions(): LinkedHashSet<ScopeProxyMode> {
        // The linked set keeps the enum's declaration order, and no null entry is offered, unlike
        // the transaction items.
        return ScopeProxyMode.values().toCollection(linkedSetOf())
    }
}
