/*
 * Inspector row for a bean method's name. The cell shows only a name written explicitly, while the
 * input prompt shows the name BeanParser resolves. An empty cell therefore still hints at the name
 * in effect.
 */
package com.telsaria.ampsbb.inspector.impl.bean.method.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.HasInputPromptTableItem
import com.telsaria.ampsbb.inspector.impl.bean.method.BeanMethodInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPTableItem
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.util.text.nullize

class BeanMethodNameItem(
        model: BeanMethodInspectorModel
) : StringPTableItem<BeanMethodInspectorModel>(model), HasInputPromptTableItem {

    private val beanParser = BeanParser.getInstance(project)

    override fun getName(): String {
        return SpringBundle.message("bean.name")
    }

    override fun doGetValue(): String? {
        // A null result here leaves the cell empty, so the prompt from inputPrompt is what the
        // user sees.
        return model.psiMethod?.let { beanParser.getExplicitBeanName(it) }
    }

    /**
     * getBeanName may differ from getExplicitBeanName, which lets the prompt show the name in
     * effect when none is written.
     */
    override val inputPrompt: String? get() {
        return model.psiMethod?.let { beanParser.getBeanName(it) }
    }

    /**
     * nullize turns an empty string into null. Clearing the field therefore passes null to
     * setBeanName rather than "".
     */
    override fun setValue_(value: String?) {
        WriteCommandAction.runWriteCommandAction(project) {
            val psiMethod = model.psiMethod ?: return@runWriteCommandAction
            BeanWriter.getInstance(psiMethod)?.let { writer ->
                writer.setBeanName(psiMethod, value?.nullize())
            }
        }
    }
}
