/*
 * Maps a numeric tag attribute to a Long, treating 0 as the default that is stored as an absent
 * value.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase

import com.telsaria.ampintellij.util.setAttributeUnderWriteAction
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import kotlin.text.toLongOrNull

class LiquibaseLongItem(model: LiquibaseXmlTagInspectorModel, attrName: String) :
    LiquibaseItem<Long>(model, attrName), NumberTableItem.LongTableItem {

    override fun setValue_(value: Long?) {
        val tag = model.tag
        // A value of 0 or null passes null, so the default is never written out; a value of 5 is
        // written as "5".
        tag.setAttributeUnderWriteAction(attrName, if (value == null || value != defaultValue) value?.toString() else null)
    }

    override fun doGetValue(): Long? {
        val valueStr = model.tag.getAttributeValueWithApplyProperty(attrName)
        // Missing or unparseable text, such as "abc", reads back as 0.
        return valueStr?.toLongOrNull() ?: defaultValue
    }

    override fun getDefaultValue() = 0L
}
