/*
 * Offers the TemporalType enum as a drop-down for an entity attribute, reading and writing the
 * model's temporalType field.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.model.EntityAttribute.TemporalType
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project

class TemporalTypeAttributeItem(project: Project?, attribute: EntityAttributePsi?) :
    AttributeItem<TemporalType>(project, attribute), OptionsTableItem<TemporalType> {

    override fun getName(): String {
        return EntityResourceBundle.message("AttributePropertiesPanel.temporalType")
    }

    override fun doGetValue(): TemporalType? {
        return (model as EntityAttributePsi).temporalType
    }

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: TemporalType?) {
        // A null value is stored unchanged as null.
        attributeModel.temporalType = value
    }

    override fun getOptions(): LinkedHashSet<TemporalType> {
        // Options follow the enum's declaration order, which the LinkedHashSet preserves.
        return TemporalType.values().asSequence().toCollection(LinkedHashSet())
    }

    override fun calculatePresentationText(value: TemporalType?): String? {
        // Each option is shown by its id; a null value shows no text.
        return value?.id
    }
}
