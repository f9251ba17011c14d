/*
 * Edits the weight of a text-indexed Mongo attribute as a string. It reads the value from the
 * attribute model and writes it back through the document writer after normalizing it to a float
 * literal with an F suffix. If no writer is returned for the class, nothing is written.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.text

import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.MongoAttributeItem
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.telsaria.ampsbb.model.mongo.MongoDocumentWriter
import com.intellij.openapi.project.Project
import com.intellij.util.text.nullize

class TextWeightAttributeItem(project: Project?, model: MongoAttributePsi) :
    MongoAttributeItem<String>(project, model) {

    override fun getName() = "Weight"

    override fun setValueAndCommitPsi(value: String?) {
        val psi = model.getPsiClass()
        MongoDocumentWriter.getInstance(psi)?.setWeightTextIndexed(model, value.nullize().toFloatValue())
    }

    override fun doGetValue(): String? {
        return model.weightTextIndexed
    }

    override fun getDefaultValue(): String {
        return inputPrompt
    }

    override val inputPrompt: String get() = "1.0F"

    /**
     * Parses with toFloat and re-renders the result, so "2" becomes "2.0F" and "1.5F" stays
     * "1.5F"; text that does not parse yields null.
     */
    private fun String?.toFloatValue(): String? {
        val toFloat = try {
            this?.toFloat()
        } catch (e: NumberFormatException) {
            null
        }
        return toFloat?.let { "${it}F" }
    }
}
