/*
 * Edits a Spring component's bean name as a string row in the inspector. The cell value is the
 * name set explicitly on the class, read through BeanParser. The input prompt shows the name the
 * parser resolves for the class. Writes go through BeanWriter inside a write command.
 */
package com.telsaria.ampsbb.inspector.impl.bean.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.HasInputPromptTableItem
import com.telsaria.ampsbb.inspector.impl.bean.SpringComponentInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPTableItem
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.util.text.nullize

class BeanNameItem(project: Project, model: SpringComponentInspectorModel) : StringPTableItem<SpringComponentInspectorModel>(model),
    HasInputPromptTableItem {

    private val beanParser = BeanParser.getInstance(project)

    override fun getName() = SpringBundle.message("bean.name")

    override fun doGetValue(): String? {
        return model.psiClass?.let { beanParser.getExplicitBeanName(it) }
    }

    override val inputPrompt: String? get() {
        return model.psiClass?.let { beanParser.getBeanName(it) }
    }

    override fun setValue_(value: String?) {
        WriteCommandAction.runWriteCommandAction(project) {
            // With no class in the model, the command ends without changing anything.
            val psiClass = model.psiClass ?: return@runWriteCommandAction
            val beanWriter = BeanWriter.getInstance(psiClass)
            // nullize turns an empty entry into null, so clearing the cell passes null to
            // setBeanName rather than an empty name.
            beanWriter?.setBeanName(psiClass, value?.nullize())
        }
    }
}
