/*
 * Table row that shows and edits the string in a variable's Spring `@Value` annotation. The raw
 * value comes from the annotation, a resolved value is computed once through `PsiValueProvider`,
 * and edits are written back by `BeanWriter` inside a write command.
 */
package com.telsaria.ampsbb.inspector.impl.bean.variable

import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.precompute
import com.telsaria.ampsbb.inspector.items.StringPTableItem
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.type.PsiValueProvider
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.command.WriteCommandAction

class ValueItem(
        model: BeanVariableInspectorModel
) : StringPTableItem<BeanVariableInspectorModel>(model) {

    override fun getName(): String {
        return "Property value"
    }

    /**
     * A null attribute name reads the annotation's default attribute; without the annotation the
     * row shows null.
     */
    override fun doGetValue(): String? {
        return model.psiVariable.getAnnotation("org.springframework.beans.factory.annotation.Value")?.let { anno ->
            AnnotationUtil.getStringAttributeValue(anno, null)
        }
    }

    override fun getResolvedValue(): String? {
        return resolvedValueProp
    }

    /**
     * Computed once through `precompute` instead of resolving again on each read.
     */
    private val resolvedValueProp: String? by precompute { initResolvedValue() }

    private fun initResolvedValue() =
            try {
                // Any exception during resolution makes the resolved value null rather than
                // breaking the table.
                PsiValueProvider.resolvedValueWithHolder(model.psiVariable)?.value.toString()
            } catch (e: Exception) {
                null
            }

    override fun setValue_(value: String?) {
        // PSI changes need a write command; if no `BeanWriter` exists for the variable, nothing is
        // written.
        WriteCommandAction.runWriteCommandAction(project) {
            val beanWriter = BeanWriter.getInstance(model.psiVariable) ?: return@runWriteCommandAction
            // Clearing the row writes an empty string, not removal of the annotation.
            beanWriter.setVariablePropertyValue(model.psiVariable, value ?: "")
        }
    }
}
