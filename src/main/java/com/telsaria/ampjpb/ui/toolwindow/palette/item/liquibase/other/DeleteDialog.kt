/*
 * Builds a delete element for a changeset from the table chosen in the shared table dialog.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other

import com.telsaria.ampintellij.util.setAttributeEscape
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.HasTableDialog
import com.intellij.openapi.project.Project

open class DeleteDialog(
        project: Project,
        dbChangeLog: DatabaseChangeLog
) : HasTableDialog(project, dbChangeLog) {
    override val tagName = "delete"

    override fun getLiquibaseHelp(): String = "delete"

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        // If addSubTag returns null, nothing is written. Otherwise the trimmed table name is set,
        // then the table field's schema.
        addSubTag(changeSet, tagName)?.let {
            it.setAttributeEscape("tableName", tableField.text.trim())

            it.setSchemaAttribute(tableField)
        }
    }
}
