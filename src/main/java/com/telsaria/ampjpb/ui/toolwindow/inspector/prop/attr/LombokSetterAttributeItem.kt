/*
 * Shows the model's isLombokSetter flag as a boolean inspector property and clears the read-only
 * flag when the setter is switched on.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.project.Project

class LombokSetterAttributeItem(project: Project?, attribute: EntityAttributePsi?)
    : AttributeItem<Boolean>(project, attribute), BooleanTableItem {

    override fun getName() = EntityResourceBundle.message("LombokPropertiesPanel.setter")!!

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: Boolean?) {
        attributeModel.isLombokSetter = value ?: false
        // Only an explicit true clears isReadOnly. False or null leave isReadOnly as it was, so
        // switching the setter off does not restore read-only.
        if (value == true) {
            attributeModel.isReadOnly = false
        }
    }

    override fun doGetValue() = model.isLombokSetter

}
