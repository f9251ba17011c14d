/*
 * Turns the table field and the columns picked in the inherited table-and-columns form into an
 * addPrimaryKey sub-tag, which is added to the change set on commit.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.add

import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.HasTableAndColumnsDialog
import com.intellij.openapi.project.Project

open class AddPrimaryKeyDialog(project: Project, databaseChangeLog: DatabaseChangeLog)
    : HasTableAndColumnsDialog(project, databaseChangeLog) {

    override val tagName = "addPrimaryKey"


    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        // Selected columns are joined with comma and space, so ["id", "tenant_id"] gives "id,
        // tenant_id"; an empty selection gives an empty string.
        val attributes = mutableMapOf("tableName" to tableField.text,
                "columnNames" to selectedValues.joinToString(", "))
        // Schema is added after the base attributes, using the same map passed to addSubTag.
        addSchemaAttribute(tableField, attributes)
        addSubTag(changeSet, tagName, attributes)
    }

    override fun getColumnsTooltip(): String {
        // Fills the shared constraint tooltip message with "primary key".
        return LiquibaseResourceBundle.message("columns.field.tooltip.constraint", "primary key")
    }

    override fun getLiquibaseHelp(): String? = "add-primary-key"
}
