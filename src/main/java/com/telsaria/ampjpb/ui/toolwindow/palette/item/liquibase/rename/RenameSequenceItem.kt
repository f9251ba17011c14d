/*
 * Palette entry labelled "Rename" with the sequence caption; it opens a RenameSequenceDialog for
 * the given project and change log.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.rename

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

open class RenameSequenceItem : LiquibaseChangeSetItem("Rename", JpaIcons.Liquibase.RenameSequence) {
  override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): RenameSequenceDialog {
    return RenameSequenceDialog(project, dbChangeLog)
  }

  override fun getCaption(): String {
    return LiquibaseResourceBundle.message("sequence")
  }
}
