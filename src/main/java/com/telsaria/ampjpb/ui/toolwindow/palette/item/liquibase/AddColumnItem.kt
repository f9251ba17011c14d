/*
 * Palette entry that opens the add-column dialog in single-column mode and captions itself from
 * the resource bundle.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.project.Project

open class AddColumnItem : LiquibaseChangeSetItem("Add", JpaIcons.Liquibase.CreateColumn) {

    /**
     * With manyColumns false, the dialog shows name, type, nullability and foreign key fields.
     */
    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog =
        AddColumnDialog(project, dbChangeLog, manyColumns = false)

    override fun getCaption() = LiquibaseResourceBundle.message("column")
}
