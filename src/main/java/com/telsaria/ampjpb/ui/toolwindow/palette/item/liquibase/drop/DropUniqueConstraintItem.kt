/*
 * Adds a palette entry labelled "Drop" with the drop-constraint icon and a caption from the
 * `unique.constraint` bundle key. Choosing it opens a `DropUniqueConstraintDialog` bound to the
 * given project and changelog.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

open class DropUniqueConstraintItem :
        LiquibaseChangeSetItem("Drop", JpaIcons.Liquibase.DropConstraint) {

    override fun createLiquibaseDialog(
            project: Project,
            dbChangeLog: DatabaseChangeLog
    ): LiquibaseChangeSetDialog {
        // Builds a new dialog on every call, so no form state is shared between uses.
        return DropUniqueConstraintDialog(project, dbChangeLog)
    }

    override fun getCaption(): String = LiquibaseResourceBundle.message("unique.constraint")
}
