/*
 * Edits an integer attribute on the model's tag, with 0 as the default.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase

import com.telsaria.ampintellij.util.setAttributeUnderWriteAction
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem

class LiquibaseIntegerItem(
        model: LiquibaseXmlTagInspectorModel,
        attrName: String
): LiquibaseItem<Int>(model, attrName), NumberTableItem.IntegerTableItem {

    override fun setValue_(value: Int?) {
        val tag = model.tag
        // Writing 0 or null removes the attribute rather than storing it.
        tag.setAttributeUnderWriteAction(attrName,
                if (value == null || value == defaultValue) null else value.toString()
        )
    }

    override fun doGetValue(): Int? {
        // Placeholders are resolved first. Text that is missing or not an integer, such as "5.0"
        // or "abc", reads back as 0.
        return model.tag.getAttributeValueWithApplyProperty(attrName)?.toIntOrNull()
            ?: defaultValue
    }

    override fun getDefaultValue(): Int = 0
}
