/*
 * Palette entry labelled "Rename" with the column caption; it opens a RenameColumnDialog for the
 * given project and change log.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.rename

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

open class RenameColumnItem : LiquibaseChangeSetItem("Rename", JpaIcons.Liquibase.RenameColumn) {

  override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): RenameColumnDialog {
    return RenameColumnDialog(project, dbChangeLog)
  }

  override fun getCaption(): String {
    return LiquibaseResourceBundle.message("column")
  }
}
