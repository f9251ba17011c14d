/*
 * Palette entry that opens a new CreateIndexDialog for the given change log each time it is used,
 * and shows the localized index caption with the create-index icon.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.create

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

open class CreateIndexItem : LiquibaseChangeSetItem("Create", JpaIcons.Liquibase.CreateIndex) {
    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        return CreateIndexDialog(project, dbChangeLog)
    }

    override fun getCaption(): String {
        return LiquibaseResourceBundle.message("index")
    }
}
