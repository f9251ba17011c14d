/*
 * Overrides the base palette item's dialog factory and caption, and passes the group name and icon
 * to its constructor.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.project.Project

/**
 * Palette entry under "Other" that opens AlterSequenceDialog; it reuses the rename-sequence icon.
 */
open class AlterSequenceItem() : LiquibaseChangeSetItem("Other", JpaIcons.Liquibase.RenameSequence) {

    /**
     * A fresh dialog is built on every call.
     */
    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        return AlterSequenceDialog(project, dbChangeLog)
    }

    /**
     * Caption text comes from the Liquibase message bundle.
     */
    override fun getCaption(): String = LiquibaseResourceBundle.message("alter.sequence")
}
