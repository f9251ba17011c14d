/*
 * Exposes a bean class's scope as an editable table row that offers four fixed scope names.
 * Reading asks BeanParser for the scope of the model's current PsiClass. Writing hands the chosen
 * text to the BeanWriter obtained for that class, inside a write command action.
 */
package com.telsaria.ampsbb.inspector.impl.bean.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.HasInputPromptTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.inspector.impl.bean.SpringComponentInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPTableItem
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project

class ScopeItem(project: Project, model: SpringComponentInspectorModel) :
        StringPTableItem<SpringComponentInspectorModel>(model), OptionsTableItem<String>, HasInputPromptTableItem {

    private val beanParser: BeanParser = BeanParser.getInstance(project)

    /**
     * The LinkedHashSet keeps the options in the order listed, with singleton first.
     */
    override fun getOptions(): LinkedHashSet<String> {
        return linkedSetOf("singleton", "prototype", "session", "request")
    }

    override fun doGetValue(): String? {
        return model.psiClass?.let {
            beanParser.getScope(it)
        }
    }

    /**
     * The PsiClass is read inside the write action, and a missing class or writer turns the edit
     * into a silent no-op.
     */
    override fun setValue_(value: String) {
        WriteCommandAction.runWriteCommandAction(project) {
            val psiClass = model.psiClass ?: return@runWriteCommandAction
            val beanWriter = BeanWriter.getInstance(psiClass) ?: return@runWriteCommandAction
            beanWriter.setScope(psiClass, value)
        }
    }

    override fun getName(): String = SpringBundle.message("scope.name")
}
