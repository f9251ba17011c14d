/*
 * Edits the updatable flag of an entity attribute, defaulting to true.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.project.Project

class UpdatableAttributeItem(project: Project?, attribute: EntityAttributePsi?) :
    AttributeItem<Boolean>(project, attribute), BooleanTableItem {

    override fun getName(): String {
        return EntityResourceBundle.message("AttributePropertiesPanel.updatable")
    }

    override fun doGetValue(): Boolean? {
        return (model as EntityAttributePsi).isUpdatable
    }

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: Boolean?) {
        // A null value falls back to getDefaultValue, so clearing the cell makes the attribute
        // updatable.
        attributeModel.isUpdatable = value ?: defaultValue
    }

    /**
     * True is the default here, unlike the transient flag, which defaults to false.
     */
    override fun getDefaultValue(): Boolean {
        return true
    }

}
