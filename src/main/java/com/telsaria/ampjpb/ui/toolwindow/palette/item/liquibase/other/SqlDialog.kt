/*
 * Dialog with no input fields of its own beyond the base change-set dialog. On commit it adds a
 * sql sub-tag to the changeset and sets no attributes or content on it.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other

import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.intellij.openapi.project.Project

class SqlDialog(project: Project, dbChangeLog: DatabaseChangeLog) : LiquibaseChangeSetDialog(project, dbChangeLog) {

    override fun getLiquibaseHelp(): String {
        return "sql"
    }

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        addSubTag(changeSet, "sql")
    }
}
