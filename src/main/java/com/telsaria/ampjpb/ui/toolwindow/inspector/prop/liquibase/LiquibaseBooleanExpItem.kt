/*
 * Edits a boolean attribute on the model's tag, with the constructor value as its default.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase

import com.telsaria.ampintellij.util.setAttributeUnderWriteAction
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem

class LiquibaseBooleanExpItem(
        model: LiquibaseXmlTagInspectorModel,
        attrName: String,
        private val myDefaultValue: Boolean = false
): LiquibaseItem<Boolean>(model, attrName), BooleanTableItem {

    override fun setValue_(value: Boolean?) {
        // Writing the default removes the attribute, so an unset attribute and the default read
        // back the same.
        model.tag.setAttributeUnderWriteAction(
                attrName, if (value == null || value == defaultValue) null else value.toString()
        )
    }

    override fun doGetValue(): Boolean {
        // Placeholders are resolved first. A missing attribute or an unresolved property gives the
        // default, and toBoolean turns any text other than "true", in any case, into false.
        return model.tag.getAttributeValueWithApplyProperty(attrName)?.toBoolean()
            ?: defaultValue
    }

    override fun getDefaultValue(): Boolean {
        return myDefaultValue
    }
}
