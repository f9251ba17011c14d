/*
 * Inspector row that shows and toggles the async flag of the model's annotation holder. It reads
 * through BeanParser and writes through BeanWriter inside a write command.
 */
package com.telsaria.ampsbb.inspector.impl.bean.method.item

import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.inspector.items.BooleanPTableItem
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction

class BeanMethodAsyncItem(
        model: SpringAnnotationHolderInspectorModel
) : BooleanPTableItem<SpringAnnotationHolderInspectorModel>(model) {

    private val beanParser = BeanParser.getInstance(project)

    override fun getName(): String {
        return SpringBundle.message("async")
    }

    override fun doGetValue(): Boolean {
        // A missing annotation holder reads as false rather than as an empty cell.
        val psiMethod = (model as SpringAnnotationHolderInspectorModel).annotationHolder
                ?: return false

        return beanParser.isAsync(psiMethod)
    }

    override fun setValue_(value: Boolean) {
        // The write command is needed to change PSI. The holder is looked up again inside it, so
        // the action uses the holder current when it runs.
        WriteCommandAction.runWriteCommandAction(project) {
            val psiMethod = (model as SpringAnnotationHolderInspectorModel).annotationHolder
                    ?: return@runWriteCommandAction
            // If no BeanWriter exists for this element, the edit is dropped without an error.
            BeanWriter.getInstance(psiMethod)?.let { writer ->
                writer.setAsync(psiMethod, value)
            }
        }
    }
}
