/*
 * Edits a field's order as text. The literal "Integer.MAX_VALUE" serves as both prompt and
 * default, so choosing it or clearing the cell leaves order null. The validator in init accepts
 * only that text, empty input, positive integers or -1.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.field

import com.telsaria.ampsbb.model.mongo.FieldModel
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.intellij.openapi.project.Project
import com.intellij.util.text.nullize

class FieldOrderAttributeItem(
        project: Project?,
        model: MongoAttributePsi)
    : AbstractFieldAttributeItem<String>(project, model) {

    override fun getName(): String
        = "Order"

    /**
     * Since the default equals the prompt, the base class turns a choice of that text into null
     * before setValueModel runs.
     */
    override fun getDefaultValue(): String
        = inputPrompt

    override val inputPrompt: String get() = "Integer.MAX_VALUE"

    override fun setValueModel(model: FieldModel, value: String?) {
        // Only called with values that pass the validator or with null; the prompt text is stored
        // as no order, so toInt sees a plain integer.
        model.order = value.nullize()?.takeIf { it != inputPrompt }?.toInt()
    }

    override fun doGetValue(): String? {
        return model.fieldModel?.order?.toString()
    }

    init {
        addValidator {
            // Null input is never reported as an error.
            it ?: return@addValidator null
            it.toString().let {
                if (it.isNotEmpty() && it != "Integer.MAX_VALUE") {
                    try {
                        val value = Integer.parseInt(it)
                        // Zero and negatives other than -1 fail: "0" or "-5" give the message,
                        // while "-1" and "3" pass; non-numeric text such as "x" is caught by the
                        // NumberFormatException branch.
                        if (value <= 0 && value != -1) "Incorrect order value: $it" else null
                    } catch (e: NumberFormatException) {
                        "Incorrect order value: $it"
                    }
                } else {
                    null
                }
            }
        }

    }
}
