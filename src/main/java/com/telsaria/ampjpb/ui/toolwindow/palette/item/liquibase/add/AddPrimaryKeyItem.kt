/*
 * Supplies the palette item for primary keys by passing "Add" and the create-constraint icon to
 * the base item. It takes its caption from the primary.key message key, and each
 * createLiquibaseDialog call returns a new AddPrimaryKeyDialog for the given project and change
 * log.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.add

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

open class AddPrimaryKeyItem : LiquibaseChangeSetItem("Add", JpaIcons.Liquibase.CreateConstraint) {

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        return AddPrimaryKeyDialog(project, dbChangeLog)
    }

    override fun getCaption(): String = LiquibaseResourceBundle.message("primary.key")
}
