/*
 * Offers every MongoWriteType as a choice and stores the selection on the field model's write
 * property. NON_NULL is the default, so the base class stores a choice of NON_NULL as null. Its
 * name is also used as the prompt.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.field

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.model.mongo.FieldModel
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.telsaria.ampsbb.model.mongo.MongoWriteType
import com.intellij.openapi.project.Project

class FieldWriteTypeAttributeItem(
        project: Project?,
        model: MongoAttributePsi)
    : AbstractFieldAttributeItem<MongoWriteType>(project, model), OptionsTableItem<MongoWriteType> {

    override fun getName(): String
        = "Write type"

    override fun setValueModel(model: FieldModel, value: MongoWriteType?) {
        model.write = value
    }

    override fun doGetValue(): MongoWriteType? {
        return model.fieldModel?.write
    }

    /**
     * The prompt text is the default's enum name, so it matches what is stored when nothing is
     * set.
     */
    override val inputPrompt: String? get() = defaultValue.name

    override fun getDefaultValue(): MongoWriteType
        = MongoWriteType.NON_NULL

    override fun getOptions(): LinkedHashSet<MongoWriteType>
        {
            // The linked set keeps the order of values() and holds each constant once.
            return MongoWriteType.values().asList().toCollection(linkedSetOf())
        }
}
