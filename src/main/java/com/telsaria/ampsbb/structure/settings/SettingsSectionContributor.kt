/*
 * Supplies the single Settings section to the structure panel for both the regular and global
 * views. Each call makes a new SettingsSection.
 */
package com.telsaria.ampsbb.structure.settings

import com.telsaria.ampintellij.ui.structure.StructurePanelContributor
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project

class SettingsSectionContributor(private val project: Project) : StructurePanelContributor {

    override fun getSections(settings: ViewSettings): List<SettingsSection> {
        return listOf(SettingsSection(project, settings))
    }

    /**
     * The global view reuses the regular list, so both views show the same single section.
     */
    override fun getGlobalSections(settings: ViewSettings) = getSections(settings)
}
