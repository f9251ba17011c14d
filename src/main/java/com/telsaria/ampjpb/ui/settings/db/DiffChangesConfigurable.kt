/*
 * Registers the Liquibase changes-and-exclude form as a searchable settings page. One panel
 * instance is created on first use and reused, so createComponent, isModified, apply and reset all
 * act on the same form state.
 */
package com.telsaria.ampjpb.ui.settings.db

import com.telsaria.ampjpb.help.JpaHelpConstants
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project

/**
 * Top configurable for Liquibase diff settings form.
 */
class DiffChangesConfigurable(val project: Project) : Configurable, SearchableConfigurable {

    /**
     * Lazy creation means whichever settings call comes first builds the panel.
     */
    private val panel by lazy {
        LiquibaseChangesAndExcludePanel(project)
    }

    override fun createComponent(): LiquibaseChangesAndExcludePanel =
        panel

    override fun isModified() =
        panel.isModified()

    override fun apply() {
        panel.apply()
    }

    override fun reset() {
        panel.reset()
    }

    override fun getDisplayName(): String =
        DISPLAY_NAME

    override fun getHelpTopic(): String =
        JpaHelpConstants.PluginDoc.dbPreviewWindow

    override fun getId(): String =
        ID

    /**
     * ID is what getId returns to identify this page; DISPLAY_NAME is its title.
     */
    companion object {
        val ID = "com.telsaria.ampjpb.ui.settings.db.DiffChangesConfigurable"
        val DISPLAY_NAME = "Diff Changes"
    }

}
