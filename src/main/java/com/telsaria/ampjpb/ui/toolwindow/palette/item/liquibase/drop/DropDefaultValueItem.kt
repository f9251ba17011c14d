/*
 * Palette entry under the Drop label, with no icon argument. It creates a new
 * DropDefaultValueDialog for the project and changelog on each call and takes its caption from the
 * default.value bundle key.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

open class DropDefaultValueItem : LiquibaseChangeSetItem("Drop") {
    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog =
            DropDefaultValueDialog(project, dbChangeLog)

    override fun getCaption(): String = LiquibaseResourceBundle.message("default.value")
}
