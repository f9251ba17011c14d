/*
 * Palette entry that passes "Other" and the given icon to its LiquibaseChangeSetItem base, creates
 * a SqlFileDialog for the given project and changelog, and shows the caption stored under the
 * sql.file bundle key.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

import javax.swing.Icon

class SqlFileItem(icon: Icon) : LiquibaseChangeSetItem("Other", icon) {

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): SqlFileDialog {
        return SqlFileDialog(project, dbChangeLog)
    }

    override fun getCaption(): String {
        return LiquibaseResourceBundle.message("sql.file")
    }
}
