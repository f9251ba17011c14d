/*
 * Registers a "Create" palette entry with the create-sequence icon and the localized "sequence"
 * caption, whose createLiquibaseDialog returns a CreateSequenceDialog built for the given project
 * and changelog.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.create

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

/**
 * Declared open so that subclasses can reuse the caption and icon while overriding which dialog it
 * creates.
 */
open class CreateSequenceItem : LiquibaseChangeSetItem("Create", JpaIcons.Liquibase.CreateSequence) {

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog =
            CreateSequenceDialog(project, dbChangeLog)

    override fun getCaption() = LiquibaseResourceBundle.message("sequence")
}
