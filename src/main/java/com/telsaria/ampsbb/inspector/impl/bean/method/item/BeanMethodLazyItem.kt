/*
 * Inspector row that shows and toggles the lazy flag of a bean method. It reads through
 * BeanParser.isLazy and writes through BeanWriter inside a write command.
 */
package com.telsaria.ampsbb.inspector.impl.bean.method.item

import com.telsaria.ampsbb.inspector.impl.bean.method.BeanMethodInspectorModel
import com.telsaria.ampsbb.inspector.items.BooleanPTableItem
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction

class BeanMethodLazyItem(
        model: BeanMethodInspectorModel
) : BooleanPTableItem<BeanMethodInspectorModel>(model) {

    private val beanParser = BeanParser.getInstance(project)

    override fun getName(): String {
        return SpringBundle.message("lazy")
    }

    override fun doGetValue(): Boolean {
        // The cast narrows model to BeanMethodInspectorModel to reach psiMethod. A missing method
        // reads as false.
        val psiMethod = (model as BeanMethodInspectorModel).psiMethod ?: return false

        return beanParser.isLazy(psiMethod)
    }

    override fun setValue_(value: Boolean) {
        // The method is looked up again inside the command. The edit is skipped if there is no
        // method or no writer for it.
        WriteCommandAction.runWriteCommandAction(project) {
            val psiMethod = (model as BeanMethodInspectorModel).psiMethod ?: return@runWriteCommandAction
            BeanWriter.getInstance(psiMethod)?.let { writer ->
                writer.setLazy(psiMethod, value)
            }
        }
    }
}
