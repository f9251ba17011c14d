/*
 * Column-type item whose choices are all target data types from the project's data-type manager,
 * sorted, with null as the first, empty choice.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.liquibase.LiquibaseDataTypeManager
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel

class LiquibaseColumnTypeItem(
        model: LiquibaseXmlTagInspectorModel,
        attrName: String
) : LiquibaseAttributeValueItem(model, attrName), OptionsTableItem<String> {

    override fun getOptions(): LinkedHashSet<String?> {
        val allVariants = LiquibaseDataTypeManager.getInstance(project)
            .getAllDbTargetTypes(null)
        // Adding the sorted types to a set that holds only null keeps null first, because the
        // LinkedHashSet preserves insertion order.
        return (setOf<String?>(null) + allVariants.sorted()).toCollection(LinkedHashSet())
    }

    override fun isStrict(): Boolean = false
}
