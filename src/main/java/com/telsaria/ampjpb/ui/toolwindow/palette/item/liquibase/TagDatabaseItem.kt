/*
 * A palette entry that creates a TagDatabaseDialog for the project and changelog. It passes
 * "Other" to the base item and uses the tag.database bundle message as its caption.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.project.Project

open class TagDatabaseItem : LiquibaseChangeSetItem("Other") {

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        return TagDatabaseDialog(project, dbChangeLog)
    }

    override fun getCaption(): String {
        return LiquibaseResourceBundle.message("tag.database")
    }

}
