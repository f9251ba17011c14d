/*
 * Palette entry in the "Other" group, shown with the given icon, that opens the dialog for adding
 * an includeAll tag; its caption comes from the resource bundle.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.root

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseItem
import com.intellij.openapi.project.Project

import javax.swing.Icon

class IncludeAllItem(icon: Icon) : LiquibaseItem<LiquibaseDialog>("Other", icon) {
  /**
   * Returns the subclass, so committing writes an includeAll tag with a path attribute rather than
   * include with file.
   */
  override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog)
          = IncludeAllDialog(project, dbChangeLog)

  override fun getCaption() = LiquibaseResourceBundle.message("include.all")
}
