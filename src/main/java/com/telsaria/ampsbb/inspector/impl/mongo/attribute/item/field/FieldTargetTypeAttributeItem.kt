/*
 * Offers every FieldTargetType as a choice and stores the selection on the field model's
 * targetType. IMPLICIT is the default, so the base class stores a choice of IMPLICIT as null. Its
 * name is also used as the prompt. The class is open, so subclasses may change these rules.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.field

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.model.mongo.FieldModel
import com.telsaria.ampsbb.model.mongo.FieldTargetType
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.intellij.openapi.project.Project

open class FieldTargetTypeAttributeItem(
        project: Project?,
        model: MongoAttributePsi)
    : AbstractFieldAttributeItem<FieldTargetType>(project, model), OptionsTableItem<FieldTargetType> {

    override fun getName(): String
        = "Target type"

    override fun setValueModel(model: FieldModel, value: FieldTargetType?) {
        model.targetType = value
    }

    override fun doGetValue(): FieldTargetType? {
        return model.fieldModel?.targetType
    }

    /**
     * The prompt follows getDefaultValue, so overriding the default also changes the prompt.
     */
    override val inputPrompt: String? get() = defaultValue.name

    override fun getDefaultValue(): FieldTargetType
        = FieldTargetType.IMPLICIT

    override fun getOptions(): LinkedHashSet<FieldTargetType>
        {
            // The linked set keeps the order of values(), so options appear in declaration order.
            return FieldTargetType.values().asList().toCollection(linkedSetOf())
        }

}
