/*
 * Reuses the include dialog to add an includeAll tag, whose path attribute names a location, with
 * its own caption and help key.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.root

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.project.Project

class IncludeAllDialog(project: Project, dbChangeLog: DatabaseChangeLog) : IncludeDialog(project, dbChangeLog) {
  override val fileFieldCaption: String get() = LiquibaseResourceBundle.title("path")

  /**
   * False also skips the xml-only extension filter that the base dialog sets when it chooses
   * files.
   */
  override val isChooseFiles get() = false

  override fun getLiquibaseHelp() = "include-all"

  override val tagName get() = "includeAll"

  override val fileAttrName get() = "path"
}
