/*
 * Provides a palette entry in the "Other" group, shown with the change-set icon, that opens an
 * EmptyChangeSetDialog for the given project and changelog.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetItem
import com.intellij.openapi.project.Project

/**
 * Palette entry in the "Other" group, with the change-set icon, for an empty changeSet.
 */
class EmptyChangeSetItem : LiquibaseChangeSetItem("Other", JpaIcons.Liquibase.Changeset) {
    /**
     * The caption text comes from the Liquibase resource bundle under the "empty.changeSet" key.
     */
    override fun getCaption(): String = LiquibaseResourceBundle.message("empty.changeSet")

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): EmptyChangeSetDialog {
        return EmptyChangeSetDialog(project, dbChangeLog)
    }
}
