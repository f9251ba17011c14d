/*
 * Presents a tag attribute as a choice among a fixed array of strings, with a null entry first and
 * an optional default supplied to the constructor.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel

class LiquibaseOptionsItem(
    model: LiquibaseXmlTagInspectorModel,
    attrName: String,
    private val optionsToPresentation: Array<String>,
    private val myDefaultValue: String? = null
) : LiquibaseAttributeValueItem(model, attrName), OptionsTableItem<String?> {

    override fun getOptions(): LinkedHashSet<String?> {
        // Null leads the set; strings repeated in the array appear only once.
        val result = linkedSetOf<String?>(null)
        result.addAll(optionsToPresentation)
        return result
    }

    override fun getDefaultValue(): String? = myDefaultValue
}
