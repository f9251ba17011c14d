/*
 * Dialog that writes a dropDefaultValue element into a change set, built from the inherited table
 * and column fields.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop

import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.HasTableAndColumnDialog
import com.intellij.openapi.project.Project

open class DropDefaultValueDialog(
        project: Project,
        databaseChangeLog: DatabaseChangeLog
) : HasTableAndColumnDialog(project, databaseChangeLog) {
    override val tagName = "dropDefaultValue"

    /**
     * Attributes are tableName and columnName from the fields, plus any schema attribute that
     * addSchemaAttribute puts into the map under its default key, with the table field supplying
     * the schema.
     */
    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        addSubTag(changeSet, "dropDefaultValue",
                mutableMapOf(
                        "tableName" to tableField.text,
                        "columnName" to columnField.text
                ).apply {
                    addSchemaAttribute(tableField, this)
                })
    }

    override fun getLiquibaseHelp(): String = "drop-default-value"
}
