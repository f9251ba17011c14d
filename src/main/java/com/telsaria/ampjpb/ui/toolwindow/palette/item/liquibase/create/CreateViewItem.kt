/*
 * Palette entry that opens a CreateViewDialog for the given project and changelog, building a new
 * dialog on each call, and shows a caption read from the resource bundle's view key.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.create

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

class CreateViewItem : LiquibaseChangeSetItem("Create") {
    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog = CreateViewDialog(project, dbChangeLog)

    override fun getCaption(): String = LiquibaseResourceBundle.message("view")
}
