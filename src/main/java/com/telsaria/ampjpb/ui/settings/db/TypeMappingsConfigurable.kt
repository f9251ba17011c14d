/*
 * A settings page that hands all component, modification, apply and reset work to one
 * DatabaseMigrationPanel and names itself through a fixed ID, display name and help topic.
 */
package com.telsaria.ampjpb.ui.settings.db

import com.telsaria.ampjpb.help.JpaHelpConstants
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project

import javax.swing.JComponent

class TypeMappingsConfigurable(val project: Project) : Configurable, SearchableConfigurable {

    /**
     * The panel is built on first use. That can be createComponent, but isModified, apply or reset
     * create it too if they are called first.
     */
    val panel: DatabaseMigrationPanel by lazy { DatabaseMigrationPanel(project) }

    override fun createComponent(): JComponent = panel

    override fun isModified() = panel.isModified()

    override fun apply() {
        panel.apply()
    }

    override fun reset() {
        panel.reset()
    }

    override fun getDisplayName() = DISPLAY_NAME

    override fun getHelpTopic(): String = JpaHelpConstants.PluginDoc.customTypeMappings

    companion object {
        /**
         * The ID is the class's fully qualified name.
         */
        val ID: String = TypeMappingsConfigurable::class.java.name
        val DISPLAY_NAME: String = "Type Mappings"
    }

    override fun getId() =  ID
}
