/*
 * Edits the labels attribute as an options list: a leading null entry, then each label the
 * project's search helper finds.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.liquibase.LiquibaseSearchHelper
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel

class LiquibaseLabelsItem(model: LiquibaseXmlTagInspectorModel) : LiquibaseAttributeValueItem(model, "labels"),
    OptionsTableItem<String> {

    override fun isStrict(): Boolean = false

    override fun getOptions(): LinkedHashSet<String?> {
        val lsh = LiquibaseSearchHelper.getInstance(project)
        // Null is added first so it leads the list; the linked set keeps insertion order and drops
        // repeated labels.
        val result = linkedSetOf<String?>(null)
        result.addAll(lsh.findAllLabels())
        return result
    }
}
