/*
 * Edits a schema name attribute as plain text.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase

import com.telsaria.ampintellij.util.setAttributeUnderWriteAction
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel

class LiquibaseSchemaNameItem(
    model: LiquibaseXmlTagInspectorModel,
    attrName: String,
) : LiquibaseItem<String>(model, attrName) {

    override fun setValue_(value: String?) {
        // Setting the base class's default value passes null instead of the text, so the default
        // is not written into the tag.
        model.tag.setAttributeUnderWriteAction(attrName, if (value == defaultValue) null else value)
    }

    override fun doGetValue(): String? = model.tag.getAttributeValue(attrName)
}
