/*
 * Shows the attribute's precision as an integer inspector property backed by model.precision, with
 * 0 as the default.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import com.intellij.openapi.project.Project

class PrecisionAttributeItem(project: Project?, attribute: EntityAttributePsi?)
    : AttributeItem<Int>(project, attribute), NumberTableItem.IntegerTableItem {

    override fun getName() = EntityResourceBundle.message("AttributePropertiesPanel.precision")!!

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: Int?) {
        // A null entry is replaced by getDefaultValue, so clearing the cell stores precision 0
        // rather than null.
        attributeModel.precision = value ?: getDefaultValue()
    }

    override fun doGetValue() = model.precision

    /**
     * Also serves as the null fallback in setValueAndCommitToPsi.
     */
    override fun getDefaultValue() = 0

}
