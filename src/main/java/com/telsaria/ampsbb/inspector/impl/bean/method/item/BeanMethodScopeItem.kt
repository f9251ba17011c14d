/*
 * Exposes the scope of the model's bean method as an editable string cell with a fixed set of
 * suggested values. The bean parser supplies the current scope, and edits go to the bean writer
 * inside a write command, so the source change is recorded as an undoable command.
 */
package com.telsaria.ampsbb.inspector.impl.bean.method.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.HasInputPromptTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.inspector.impl.bean.method.BeanMethodInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPTableItem
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction

class BeanMethodScopeItem(model: BeanMethodInspectorModel):
        StringPTableItem<BeanMethodInspectorModel>(model),
        OptionsTableItem<String>, HasInputPromptTableItem {
    private val beanParser = BeanParser.getInstance(project)

    override fun getName(): String {
        return SpringBundle.message("scope.name")
    }

    override fun doGetValue(): String? {
        return model.psiMethod?.let { beanParser.getScope(it) }
    }

    override fun setValue_(value: String) {
        // Changing source needs a write action. Nothing is written when the model has no method or
        // no writer is returned.
        WriteCommandAction.runWriteCommandAction(project) {
            model.psiMethod?.let { BeanWriter.getInstance(it)?.setScope(it, value) }
        }
    }

    /**
     * Insertion order fixes the order in which the choices are offered.
     */
    override fun getOptions(): LinkedHashSet<String> {
        return linkedSetOf(
                "singleton",
                "prototype",
                "session",
                "request"
        )
    }
}
