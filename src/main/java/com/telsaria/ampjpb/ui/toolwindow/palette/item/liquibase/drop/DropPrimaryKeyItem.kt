/*
 * Palette entry that opens a DropPrimaryKeyDialog for the chosen change log. Its caption is the
 * localized primary key text, and it shows the drop-constraint icon.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

open class DropPrimaryKeyItem : LiquibaseChangeSetItem("Drop", JpaIcons.Liquibase.DropConstraint) {
    /**
     * Each call builds a new dialog bound to the given project and change log, so nothing from an
     * earlier dialog is reused.
     */
    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        return DropPrimaryKeyDialog(project, dbChangeLog)
    }

    override fun getCaption(): String {
        return LiquibaseResourceBundle.message("primary.key")
    }
}
