/*
 * Palette entry under the Drop label with the drop-column icon. It builds a new DropColumnDialog
 * on each createLiquibaseDialog call and shows the column caption from the resource bundle; the
 * class is open for subclasses to override.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

open class DropColumnItem : LiquibaseChangeSetItem("Drop", JpaIcons.Liquibase.DropColumn) {
    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog =
            DropColumnDialog(project, dbChangeLog)

    override fun getCaption(): String = LiquibaseResourceBundle.message("column")
}
