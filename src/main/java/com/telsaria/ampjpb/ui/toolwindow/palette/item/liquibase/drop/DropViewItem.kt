/*
 * Adds a palette entry labelled "Drop", with no icon given, and a caption from the `view` bundle
 * key. Choosing it opens a `DropViewDialog` for the given project and changelog.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

open class DropViewItem : LiquibaseChangeSetItem("Drop") {

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        // Returns a new dialog each time, typed as the base change-set dialog.
        return DropViewDialog(project, dbChangeLog)
    }

    override fun getCaption(): String = LiquibaseResourceBundle.message("view")
}
