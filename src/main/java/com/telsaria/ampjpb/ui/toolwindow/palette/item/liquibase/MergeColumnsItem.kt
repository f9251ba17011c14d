/*
 * Adds a palette entry in the "Other" group that opens a MergeColumnsDialog for the given project
 * and change log. Its caption comes from the "merge.columns" message.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.project.Project

open class MergeColumnsItem : LiquibaseChangeSetItem("Other") {
    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        return MergeColumnsDialog(project, dbChangeLog)
    }

    override fun getCaption(): String = LiquibaseResourceBundle.message("merge.columns")
}
