/*
 * Adds a palette entry in the "Other" group that opens a SetColumnRemarksDialog. It shows the
 * RenameColumn Liquibase icon and takes its caption from the "set.column.remarks" message.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.project.Project

open class SetColumnRemarksItem : LiquibaseChangeSetItem("Other", JpaIcons.Liquibase.RenameColumn) {
    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        return SetColumnRemarksDialog(project, dbChangeLog)
    }

    override fun getCaption(): String = LiquibaseResourceBundle.message("set.column.remarks")

}
