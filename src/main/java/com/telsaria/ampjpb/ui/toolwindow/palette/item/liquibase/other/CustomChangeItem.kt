/*
 * Registers a palette entry in the "Other" group that opens a CustomChangeDialog bound to the
 * given project and changelog.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

/**
 * Palette entry in the "Other" group that opens CustomChangeDialog.
 */
class CustomChangeItem : LiquibaseChangeSetItem("Other") {
    override fun getCaption(): String = LiquibaseResourceBundle.message("custom.change")

    /**
     * Declares the concrete dialog type rather than the base type, and each call builds a new
     * instance.
     */
    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): CustomChangeDialog {
        return CustomChangeDialog(project, dbChangeLog)
    }
}
