/*
 * Adds an item to the Add group of the palette that builds a default value dialog for the chosen
 * changelog and takes its label from the Liquibase bundle.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.add

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

/**
 * Palette entry for the add default value change, opening AddDefaultDialog on the given changelog.
 */
open class AddDefaultValueItem : LiquibaseChangeSetItem("Add") {

    /**
     * Each call builds a new dialog, so field values from an earlier use do not carry over.
     */
    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        return AddDefaultDialog(project, dbChangeLog)
    }

    /**
     * Uses the same bundle key as the dialog's default value label and its required-field message.
     */
    override fun getCaption(): String = LiquibaseResourceBundle.message("default.value")
}
