/*
 * Specializes AbstractDmlDialog for the Liquibase insert change by overriding only its tag name
 * and help key.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.AbstractDmlDialog
import com.intellij.openapi.project.Project

open class InsertDialog(
    project: Project, dbChangeLog: DatabaseChangeLog
): AbstractDmlDialog(project, dbChangeLog) {

    /**
     * Name of the Liquibase change tag this dialog builds.
     */
    override val tagName = "insert"
    /**
     * Returns the same string as tagName.
     */
    override fun getLiquibaseHelp(): String? = "insert"
}
