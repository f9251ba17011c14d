/*
 * Palette entry that passes "Other" to its LiquibaseChangeSetItem base, creates a
 * LoadUpdateDataDialog for the given project and changelog, and shows the caption stored under the
 * load.update.data bundle key.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

class LoadUpdateDataItem : LiquibaseChangeSetItem("Other") {

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LoadUpdateDataDialog {
        return LoadUpdateDataDialog(project, dbChangeLog)
    }

    override fun getCaption(): String {
        return LiquibaseResourceBundle.message("load.update.data")
    }
}
