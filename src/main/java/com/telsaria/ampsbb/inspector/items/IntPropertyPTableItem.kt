/*
 * Edits an integer property by reading and writing its text through the property-source model
 * under propertyKey.
 */
package com.telsaria.ampsbb.inspector.items

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiElement
import kotlin.text.toIntOrNull

class IntPropertyPTableItem(model: PropertySourceSpringInspectorModel,
                               override val propertyKey: String,
                               private val name: String,
                               private val defaultValue: Int? = null,
                               private val tooltip: String? = null,
                               private val prompt: String? = null
) : IntPTableItem<PropertySourceSpringInspectorModel>(model), PropertyPTableItem {
    override fun getName(): String = name
    override fun getDefaultValue(): Int? = defaultValue


    override fun getTooltipText() = tooltip

    override fun doGetValue(): Int? {
        // A missing key, or text that does not parse as an Int such as "12a", gives null rather
        // than an error.
        return model.getStringPropertyValue(propertyKey)?.toIntOrNull()
    }

    override fun setValue_(value: Int?) {
        // The edit runs inside a write command. A null value is passed to the model as null text.
        WriteCommandAction.runWriteCommandAction(project) {
            model.setPropertyValue(propertyKey, value?.toString())
        }
    }

    override val inputPrompt: String? get() = prompt

    override fun isRelatedToPsiElement(psiElement: PsiElement) : Boolean {
        // The explicit super qualifier selects PropertyPTableItem's key-matching default.
        return super<PropertyPTableItem>.isRelatedToPsiElement(psiElement)
    }
}
