/*
 * Dialog that writes a dropColumn element into a change set for a table and the columns picked in
 * the inherited multi-column selector.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop

import com.telsaria.ampintellij.util.setAttributeEscape
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.HasTableAndColumnsDialog
import com.intellij.openapi.project.Project

open class DropColumnDialog(
        project: Project,
        dbChangeLog: DatabaseChangeLog
) : HasTableAndColumnsDialog(project, dbChangeLog) {
    override val tagName = "dropColumn"

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        // The selection is read once, so the size check and the loop see the same list.
        val selectedColumnNames = selectedValues
        // Column data is added only when addSubTag returns a tag; on null, the method ends after
        // the table attributes. Example: picking id alone sets columnName=id, while an empty
        // selection falls into the loop and adds no column.
        addSubTag(changeSet, "dropColumn",
                mutableMapOf("tableName" to tableField.text).apply {
                    addSchemaAttribute(tableField, this)
                })?.also { dropColumnTag ->
            // A single column goes into an attribute, several into nested <column> tags
            if (selectedColumnNames.size == 1) {
                dropColumnTag.setAttributeEscape("columnName", selectedColumnNames[0])
            } else {
                selectedColumnNames.forEach { columnName ->
                    addSubTag(dropColumnTag, "column").setAttributeEscape("name", columnName)
                }
            }
        }
    }

    override fun getLiquibaseHelp(): String = "drop-column"
}
