/*
 * Palette item in the Add group whose caption comes from the auto.increment bundle key and whose
 * dialog factory returns a new AddAutoIncrementDialog for the given project and changelog.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.add

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

class AddAutoIncrementItem : LiquibaseChangeSetItem("Add") {

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        return AddAutoIncrementDialog(project, dbChangeLog)
    }

    override fun getCaption(): String = LiquibaseResourceBundle.message("auto.increment")
}
