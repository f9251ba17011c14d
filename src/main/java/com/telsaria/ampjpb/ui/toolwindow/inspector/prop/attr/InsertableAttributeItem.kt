/*
 * Property-table row that toggles whether an attribute is insertable.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.project.Project

class InsertableAttributeItem(project: Project?, attribute: EntityAttributePsi?) :
        AttributeItem<Boolean>(project, attribute), BooleanTableItem {

    override fun getName(): String {
        return EntityResourceBundle.message("AttributePropertiesPanel.insertable")
    }

    /**
     * Reads the model's flag as it is; the default applies only when writing.
     */
    public override fun doGetValue(): Boolean? {
        return model.isInsertable
    }

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: Boolean?) {
        // Clearing the value stores the default, true, so this row never passes null to the model.
        attributeModel.isInsertable = value ?: defaultValue
    }

    override fun getDefaultValue(): Boolean {
        return true
    }


}
