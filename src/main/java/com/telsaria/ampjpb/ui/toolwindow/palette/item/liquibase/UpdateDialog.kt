/*
 * A DML dialog for the Liquibase update element. It sets the tag name to "update", turns isTrackId
 * off and returns "update" as its help key; everything else comes from AbstractDmlDialog.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.AbstractDmlDialog
import com.intellij.openapi.project.Project

open class UpdateDialog (project: Project, dbChangeLog: DatabaseChangeLog) : AbstractDmlDialog(project, dbChangeLog) {

    override val tagName = "update"

    override val isTrackId: Boolean
        get() {
            return false
        }

    override fun getLiquibaseHelp(): String? {
        return "update"
    }

}
