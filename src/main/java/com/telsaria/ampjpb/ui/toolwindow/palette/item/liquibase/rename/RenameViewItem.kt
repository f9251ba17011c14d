/*
 * Palette entry that opens a RenameViewDialog for a changelog, captioned from the bundle's view
 * message. Unlike the table entry, it passes no icon to the base item.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.rename

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

open class RenameViewItem : LiquibaseChangeSetItem("Rename") {

    /**
     * Returns a new RenameViewDialog bound to the given project and changelog.
     */
    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): RenameViewDialog =
            RenameViewDialog(project, dbChangeLog)

    override fun getCaption(): String {
        return LiquibaseResourceBundle.message("view")
    }

}
