/*
 * Edits the stored field name of a Mongo attribute, reading it from the field model.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.field

import com.telsaria.ampsbb.model.mongo.FieldModel
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.intellij.openapi.project.Project
import com.intellij.util.text.nullize

class FieldNameAttributeItem(
        project: Project?,
        model: MongoAttributePsi)
    : AbstractFieldAttributeItem<String>(project, model) {

    override fun getName(): String
        = "Field name"

    override fun setValueModel(model: FieldModel, value: String?) {
        // nullize turns an empty string into null, so clearing the cell removes the name instead
        // of storing an empty one.
        model.name = value.nullize()
    }

    override fun doGetValue(): String? {
        return model.fieldModel?.name
    }

    /**
     * The prompt is the attribute's own name, not the field model's name.
     */
    override val inputPrompt: String? get() = model.name
}
