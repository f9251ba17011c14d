/*
 * Palette entry that opens a DropSequenceDialog for the chosen change log. Its caption is the
 * localized sequence text, and it shows the drop-sequence icon.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

open class DropSequenceItem : LiquibaseChangeSetItem("Drop", JpaIcons.Liquibase.DropSequence) {

    /**
     * A new dialog is made on each call, so no field values carry over from earlier uses.
     */
    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        return DropSequenceDialog(project, dbChangeLog)
    }

    override fun getCaption(): String {
        return LiquibaseResourceBundle.message("sequence")
    }
}
