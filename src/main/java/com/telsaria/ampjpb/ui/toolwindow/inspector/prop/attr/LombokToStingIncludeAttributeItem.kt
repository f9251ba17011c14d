/*
 * Shows the model's isLombokToStringInclude flag as a boolean inspector property, read by
 * doGetValue and written by setValueAndCommitToPsi.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.project.Project

class LombokToStingIncludeAttributeItem(project: Project?, attribute: EntityAttributePsi?)
    : AttributeItem<Boolean>(project, attribute), BooleanTableItem {

    override fun getName() = EntityResourceBundle.message("LombokPropertiesPanel.toStringInclude")!!

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: Boolean?) {
        // A null value from the editor is stored as false, so clearing the cell excludes the
        // attribute.
        attributeModel.isLombokToStringInclude = value ?: false
    }

    override fun doGetValue() = model.isLombokToStringInclude

}
