/*
 * Shows the attribute's numberFormat pattern as a text property. It offers three sample patterns
 * and also shows an example prompt for free input.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.OptionsWithActionTableItem
import com.intellij.openapi.project.Project

class NumberFormatAttributeItem(project: Project?, attribute: EntityAttributePsi?)
    : AttributeItem<String?>(project, attribute), OptionsWithActionTableItem<String?> {

    override fun getName() =
            EntityResourceBundle.message("AttributePropertiesPanel.numberFormat")!!

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: String?) {
        // Null is passed through unchanged, which clears the format on the model.
        attributeModel.numberFormat = value
    }

    override fun doGetValue() = model.numberFormat

    override val inputPrompt
        get() = EntityResourceBundle.message("AttributePropertiesPanel.numberFormatExample")

    /**
     * filterNotNullTo copies the literals into a linked set in their listed order. None of them is
     * null, so all three remain. Unlike JdbcTypeCodeItem, no null entry is added for clearing.
     */
    override fun getOptions() = setOf(
            "#,###,###,###.##",
            "$###,###,###.00",
            "000000.000"
    ).filterNotNullTo(linkedSetOf<String?>())

}
