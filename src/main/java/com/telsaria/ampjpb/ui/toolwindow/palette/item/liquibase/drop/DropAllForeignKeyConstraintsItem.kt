/*
 * Palette entry under the Drop label with the drop-constraint icon. Each createLiquibaseDialog
 * call builds a fresh DropAllForeignKeyConstraintsDialog for the given project and changelog, and
 * the caption comes from the all.foreign.key.constraints bundle key. The class is open, so
 * subclasses can replace the dialog or the caption.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

open class DropAllForeignKeyConstraintsItem : LiquibaseChangeSetItem("Drop", JpaIcons.Liquibase.DropConstraint) {
    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog =
            DropAllForeignKeyConstraintsDialog(project, dbChangeLog)

    override fun getCaption(): String =
            LiquibaseResourceBundle.message("all.foreign.key.constraints")
}
