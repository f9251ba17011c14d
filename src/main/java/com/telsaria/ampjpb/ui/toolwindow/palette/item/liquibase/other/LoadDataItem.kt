/*
 * Palette entry that, through its LiquibaseChangeSetItem base, opens a LoadDataDialog for the
 * given project and changelog, passes "Other" to the base constructor, and shows the caption
 * stored under the load.data bundle key.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

open class LoadDataItem : LiquibaseChangeSetItem("Other") {

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LoadDataDialog {
        return LoadDataDialog(project, dbChangeLog)
    }

    override fun getCaption(): String {
        return LiquibaseResourceBundle.message("load.data")
    }
}
