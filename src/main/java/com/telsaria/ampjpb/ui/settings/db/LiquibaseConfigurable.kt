/*
 * Connects LiquibaseCommonPanel to the IDE settings dialog, forwarding the isModified, apply and
 * reset calls to the panel.
 */
package com.telsaria.ampjpb.ui.settings.db

import com.telsaria.ampjpb.help.JpaHelpConstants
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project

internal class LiquibaseConfigurable(val project: Project) : Configurable, SearchableConfigurable {

    /**
     * The panel and its state lookups are created on first access, and that single instance then
     * serves every later call.
     */
    private val panel by lazy { LiquibaseCommonPanel(project) }

    override fun createComponent() = panel

    override fun isModified(): Boolean = panel.isModified()

    override fun apply() = panel.apply()

    override fun reset() = panel.reset()

    override fun getDisplayName(): String = DISPLAY_NAME
    override fun getId(): String = ID

    override fun getHelpTopic(): String {
        return JpaHelpConstants.PluginDoc.liquibaseSettings
    }

    companion object {
        /**
         * The searchable identifier for this settings page.
         */
        val ID = "com.telsaria.ampjpb.ui.settings.db.LiquibaseConfigurable"
        val DISPLAY_NAME = "Liquibase"
    }
}
