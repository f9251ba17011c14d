/*
 * Edits the dbms attribute, offering null followed by every entry in
 * LiquibaseConstant.ALL_SUPPORTED_DBMS.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel
import com.telsaria.ampjpb.util.LiquibaseConstant

class LiquibaseDbmsItem(
    model: LiquibaseXmlTagInspectorModel
): LiquibaseAttributeValueItem(model, "dbms"), OptionsTableItem<String> {

    override fun getOptions(): LinkedHashSet<String?> {
        // Adding to a set that holds only null puts null first, and the LinkedHashSet keeps the
        // constant's order.
        return (setOf<String?>(null) + LiquibaseConstant.ALL_SUPPORTED_DBMS).toCollection(LinkedHashSet())
    }

    override fun isStrict() = false
}
