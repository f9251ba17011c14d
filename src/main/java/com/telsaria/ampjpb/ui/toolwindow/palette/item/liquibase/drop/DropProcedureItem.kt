/*
 * Palette entry captioned with the localized procedure text that opens a DropProcedureDialog for
 * the chosen change log. Unlike the other drop items, it passes no icon to LiquibaseChangeSetItem.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

open class DropProcedureItem : LiquibaseChangeSetItem("Drop") {
    override fun createLiquibaseDialog(
        project: Project, dbChangeLog: DatabaseChangeLog
    ): LiquibaseChangeSetDialog {
        return DropProcedureDialog(project, dbChangeLog)
    }

    override fun getCaption() = LiquibaseResourceBundle.message("procedure")
}
