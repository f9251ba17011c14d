/*
 * Palette item, built with "Other", whose caption is the bundle's "insert" message and which opens
 * a new InsertDialog for the given project and change log.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.project.Project

open class InsertItem : LiquibaseChangeSetItem("Other") {

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        return InsertDialog(project, dbChangeLog)
    }

    override fun getCaption(): String = LiquibaseResourceBundle.message("insert")

}
