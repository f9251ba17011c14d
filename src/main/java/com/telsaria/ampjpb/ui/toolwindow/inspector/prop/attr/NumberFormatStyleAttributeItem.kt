/*
 * Shows the attribute's numberFormatStyle as a choice among the NumberFormatStyle constants,
 * reading and writing the model field directly.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.model.EntityAttribute.NumberFormatStyle
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project

class NumberFormatStyleAttributeItem(project: Project?, attribute: EntityAttributePsi?)
    : AttributeItem<NumberFormatStyle>(project, attribute), OptionsTableItem<NumberFormatStyle> {

    override fun getName() =
            EntityResourceBundle.message("AttributePropertiesPanel.numberFormatStyle")!!

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: NumberFormatStyle?) {
        // Null is stored as is, unlike the boolean items, which turn null into false.
        attributeModel.numberFormatStyle = value
    }

    override fun doGetValue() = model.numberFormatStyle

    /**
     * Lists the constants in the declaration order that values() returns. No null option is added,
     * so the option list itself offers no way to clear the style.
     */
    override fun getOptions() = NumberFormatStyle.values().asSequence().toCollection(linkedSetOf())

}
