/*
 * Extension-point contract for adding extra nodes under the Settings section. SettingsSection
 * calls getSections on every registered implementation and appends their results after its
 * built-in entries.
 */
package com.telsaria.ampsbb.structure.settings

import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface SettingsSectionItemsProvider {
    fun getSections(project: Project, settings: ViewSettings): List<AbstractTreeNode<*>>

    companion object {
        // This ID must match the extension point declared in the plugin descriptor, or no
        // providers are found.
        val EP_NAME = ExtensionPointName.create<SettingsSectionItemsProvider>("com.telsaria.ampsbb.structureSettingsProvider")
    }
}
