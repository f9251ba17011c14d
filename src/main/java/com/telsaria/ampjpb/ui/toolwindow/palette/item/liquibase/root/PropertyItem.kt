/*
 * Palette entry in the "Other" group that opens the property dialog for a project and changelog,
 * captioned from the resource bundle.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.root

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseItem
import com.intellij.openapi.project.Project

/**
 * Takes no icon, unlike the include items, and passes only the group name to the base.
 */
class PropertyItem : LiquibaseItem<LiquibaseDialog>("Other") {
  override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog)
          = PropertyDialog(project, dbChangeLog)

  override fun getCaption() = LiquibaseResourceBundle.message("property")
}
