/*
 * Adds a palette entry, passing "Other" to LiquibaseChangeSetItem. The entry's caption is the
 * bundle's "delete" message, and it opens a DeleteDialog for the given change log.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

open class DeleteItem : LiquibaseChangeSetItem("Other") {
    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): DeleteDialog {
        return DeleteDialog(project, dbChangeLog)
    }

    override fun getCaption(): String = LiquibaseResourceBundle.message("delete")
}
