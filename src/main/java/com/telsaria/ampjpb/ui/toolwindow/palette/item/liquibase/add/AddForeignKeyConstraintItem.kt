/*
 * Palette item in the Add group, shown with the create-constraint icon, whose caption comes from
 * the foreign.key.constraint bundle key and whose dialog factory returns an
 * AddForeignKeyConstraintDialog for the given project and changelog. The class is open, so
 * subclasses can override it.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.add

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

open class AddForeignKeyConstraintItem : LiquibaseChangeSetItem("Add", JpaIcons.Liquibase.CreateConstraint) {

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        return AddForeignKeyConstraintDialog(project, dbChangeLog)
    }

    override fun getCaption(): String = LiquibaseResourceBundle.message("foreign.key.constraint")
}
