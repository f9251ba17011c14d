/*
 * Dialog that adds a dropTable element to a change set, using the table field from HasTableDialog.
 * Commit writes tableName plus any schema attribute that addSchemaAttribute supplies. The
 * precondition requires that same table to exist in its schema.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop

import com.telsaria.ampintellij.util.XmlBuilder
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.HasTableDialog
import com.intellij.openapi.project.Project

open class DropTableDialog(
    project: Project,
    dbChangeLog: DatabaseChangeLog
) : HasTableDialog(project, dbChangeLog) {

    override val tagName = "dropTable"
    override fun isCheckUniqueTableName() = true

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        // The map is mutable so addSchemaAttribute can add to it before addSubTag reads it.
        val attributes = mutableMapOf(
            "tableName" to tableField.text
        )
        addSchemaAttribute(tableField, attributes)
        addSubTag(changeSet, tagName, attributes, false)
    }

    override fun createPreconditions(): XmlBuilder {
        return XmlBuilder.tag("preConditions") {
            // Both attributes are read from the same tableField, so the check always refers to the
            // table being dropped.
            subTag(
                "tableExists",
                *arrayOf(
                    "schemaName" to getSchemaName(tableField),
                    "tableName" to tableField.text
                )
            )
        }
    }

    override fun getLiquibaseHelp() = "drop-table"
}
