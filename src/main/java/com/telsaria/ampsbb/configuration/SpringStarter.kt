/*
 * Declares the contract each Spring starter implements through a project-level extension point. It
 * covers name and icon, the configuration section in the structure tree, presence per module, new
 * and edit dialogs, inspector support and palette items. As a ConfigurationContributor it
 * contributes a single AddSpringStarterAction by default. The group actions, navigator node,
 * inspector provider and palette item all reach starters through this interface.
 */
package com.telsaria.ampsbb.configuration

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.structure.configuration.SpringConfiguration
import com.telsaria.ampsbb.structure.configuration.configure.popup.ConfigurationContributor
import com.intellij.openapi.extensions.ProjectExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import javax.swing.Icon

interface SpringStarter: ConfigurationContributor {

    val name: String

    val project: Project

    val icon: Icon?

    /**
     * Configuration section that belongs to this [SpringStarter].
     */
    val springConfiguration: SpringConfiguration

    /**
     * Whether this [SpringStarter] is present in the given module.
     */
    fun presents(module: Module): Boolean

    fun showNewConfigurationDialog(module: Module, propertySource: PropertySource?)

    fun showEditConfigurationDialog(module: Module, propertySource: PropertySource?)

    fun isAvailableInspectorProperty(propertyKey: String): Boolean

    fun buildInspectorModel(selectedPropertyKey: String, propertySource: PropertySource): SpringInspectorModel?

    fun getPropertiesPaletteItems(session: PaletteModelResolveSession): List<Item>

    /**
     * The action text matches the text NewSpringStartersGroupAction builds for each child, so both
     * paths label a starter the same way.
     */
    override fun getActions(): List<NewSpringStartersGroupAction.AddSpringStarterAction> =
        listOf(NewSpringStartersGroupAction.AddSpringStarterAction(project, this, "$name Configuration"))

    companion object {

        val EP_NAME = ProjectExtensionPointName<SpringStarter>("com.telsaria.ampsbb.springStarter")

    }
}
