/*
 * Dialog that builds an addAutoIncrement change inside a change set, taking the tableName and
 * columnName attributes from the text of the inherited table and column fields.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.add

import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.HasTableAndColumnDialog
import com.intellij.openapi.project.Project

class AddAutoIncrementDialog(project: Project, databaseChangeLog: DatabaseChangeLog) :
        HasTableAndColumnDialog(project, databaseChangeLog) {

    override val tagName = "addAutoIncrement"

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        val attr = mutableMapOf(
                "tableName" to tableField.text,
                "columnName" to columnField.text
        )
        // The schema attribute is taken from the table field before the sub-tag is written, so
        // anything it adds to attr appears in the tag.
        addSchemaAttribute(tableField, attr)
        addSubTag(changeSet, "addAutoIncrement", attr)
    }

    override fun getLiquibaseHelp(): String? {
        return "add-auto-increment"
    }

}
