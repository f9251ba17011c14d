/*
 * Adds the drop-foreign-key-constraint entry to the Liquibase palette, passing "Drop" and the
 * drop-constraint icon to the base item and returning a new DropForeignKeyConstraintDialog for the
 * given project and change log on each createLiquibaseDialog call.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

open class DropForeignKeyConstraintItem : LiquibaseChangeSetItem("Drop", JpaIcons.Liquibase.DropConstraint) {

  override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
    return DropForeignKeyConstraintDialog(project, dbChangeLog)
  }

  /**
   * The caption comes from the foreign.key.constraint bundle key, not from the "Drop" label.
   */
  override fun getCaption(): String {
    return LiquibaseResourceBundle.message("foreign.key.constraint")
  }
}
