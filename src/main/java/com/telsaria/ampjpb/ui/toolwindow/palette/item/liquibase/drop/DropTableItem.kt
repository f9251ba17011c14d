/*
 * Palette entry that opens a DropTableDialog for the chosen change log. Its caption is the
 * localized table text, and it shows the drop-table icon.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

open class DropTableItem : LiquibaseChangeSetItem("Drop", JpaIcons.Liquibase.DropTable) {
    /**
     * Each call returns a new dialog, so no state from an earlier drop is reused.
     */
    override fun createLiquibaseDialog(
        project: Project, dbChangeLog: DatabaseChangeLog
    ): LiquibaseChangeSetDialog {
        return DropTableDialog(project, dbChangeLog)
    }

    override fun getCaption(): String {
        return LiquibaseResourceBundle.message("table")
    }
}
