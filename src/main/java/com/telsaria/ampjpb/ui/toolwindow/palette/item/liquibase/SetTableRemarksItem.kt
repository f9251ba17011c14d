/*
 * A palette entry that, when asked for its dialog, builds a SetTableRemarksDialog for the given
 * project and changelog. It takes its caption from the Liquibase resource bundle key
 * set.table.remarks.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.project.Project

open class SetTableRemarksItem : LiquibaseChangeSetItem("Other", JpaIcons.Liquibase.RenameTable) {

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        return SetTableRemarksDialog(project, dbChangeLog)
    }

    override fun getCaption(): String {
        return LiquibaseResourceBundle.message("set.table.remarks")
    }
}
