/*
 * Palette entry that opens a RenameTableDialog for a changelog, shown with the rename-table icon
 * and captioned from the bundle's table message.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.rename

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

open class RenameTableItem : LiquibaseChangeSetItem("Rename", JpaIcons.Liquibase.RenameTable) {

    /**
     * Returns a new RenameTableDialog bound to the given project and changelog.
     */
    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): RenameTableDialog =
            RenameTableDialog(project, dbChangeLog)

    override fun getCaption(): String {
        return LiquibaseResourceBundle.message("table")
    }

}
