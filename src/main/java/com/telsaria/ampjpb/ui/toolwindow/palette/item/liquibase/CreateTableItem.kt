/*
 * Links table creation to the Liquibase palette by overriding the base item's dialog factory and
 * caption.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.project.Project

/**
 * Palette entry under "Create" that opens CreateTableDialog.
 */
open class CreateTableItem() : LiquibaseChangeSetItem("Create", JpaIcons.Liquibase.CreateTable) {

    /**
     * Each call builds a new dialog for the given project and changelog.
     */
    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        return CreateTableDialog(project, dbChangeLog)
    }

    /**
     * The caption uses the bundle key "table".
     */
    override fun getCaption(): String = LiquibaseResourceBundle.message("table")
}
