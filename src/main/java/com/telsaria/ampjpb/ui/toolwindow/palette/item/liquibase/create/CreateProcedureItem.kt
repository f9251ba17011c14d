/*
 * Registers a "Create" palette entry, captioned with the localized "procedure" text, whose
 * createLiquibaseDialog hands each request the project and target changelog and returns a new
 * CreateProcedureDialog built from them.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.create

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

class CreateProcedureItem : LiquibaseChangeSetItem("Create") {

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog =
            CreateProcedureDialog(project, dbChangeLog)

    override fun getCaption(): String = LiquibaseResourceBundle.message("procedure")
}
