/*
 * Edits the context attribute, offering null followed by every context the project's search helper
 * finds.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.liquibase.LiquibaseSearchHelper
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel

class LiquibaseContextItem(
    model: LiquibaseXmlTagInspectorModel
): LiquibaseAttributeValueItem(model, "context"), OptionsTableItem<String> {

    override fun getOptions(): LinkedHashSet<String?> {
        val liquibaseSearchHelper = LiquibaseSearchHelper.getInstance(project)
        val contexts = liquibaseSearchHelper.findAllContexts()
        // Contexts keep the helper's order and any duplicates collapse. An empty result still
        // leaves the single null entry.
        return (setOf<String?>(null) + contexts).toCollection(LinkedHashSet())
    }

    override fun isStrict() = false
}
