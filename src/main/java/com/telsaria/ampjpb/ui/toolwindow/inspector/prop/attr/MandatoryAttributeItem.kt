/*
 * Shows the model's isMandatory flag as a boolean inspector property that cannot be edited while
 * the attribute is an id.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.project.Project

class MandatoryAttributeItem(project: Project?, attribute: EntityAttributePsi?)
    : AttributeItem<Boolean>(project, attribute), BooleanTableItem {

    override fun getName() = EntityResourceBundle.message("AttributePropertiesPanel.mandatory")!!

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: Boolean?) {
        // A null value is stored as false.
        attributeModel.isMandatory = value ?: false
    }

    override fun doGetValue() = model.isMandatory

    /**
     * Reads model.isId on each call, so the row becomes editable again once the attribute stops
     * being an id.
     */
    override fun isEditable() = !model.isId

}
