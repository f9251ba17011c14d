/*
 * Base for string items stored directly in one attribute of the model's tag. Reads return the raw
 * attribute text, and writes go through a write action.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase

import com.telsaria.ampintellij.util.setAttributeUnderWriteAction
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel

abstract class LiquibaseAttributeValueItem(
    model: LiquibaseXmlTagInspectorModel,
    attrName: String
) : LiquibaseItem<String>(model, attrName) {

    override fun setValue_(value: String?) {
        val tag = model.tag
        // Empty text or the default value removes the attribute instead of writing it.
        tag.setAttributeUnderWriteAction(attrName,
                if (value.isNullOrEmpty() || value == defaultValue) null else value)
    }

    override fun doGetValue(): String? {
        return model.tag.getAttributeValue(attrName)
    }
}
