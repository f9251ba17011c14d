/*
 * Top-level Settings section that lists shortcut nodes to settings pages. The children are six
 * fixed PluginSettingSection nodes followed by every node supplied by registered
 * SettingsSectionItemsProvider extensions. OrderSection's order value sets this section's position
 * among ordered sections.
 */
package com.telsaria.ampsbb.structure.settings

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampintellij.ui.structure.OrderSection
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class SettingsSection(project: Project, settings: ViewSettings) :
        HStringSection(project, "Settings", AllIcons.General.Settings, settings, SettingsResourceBundle.message("Settings.title")),
        OrderSection {

    /**
     * The list is built fresh on each call, so new extensions or changed message texts show up the
     * next time the children are requested.
     */
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        // Project and settings are read into locals once, and every child node gets these same
        // values.
        val project = project
        val settings = settings

        // Each message is a configurable display name that PluginSettingSection.navigate will look
        // up. An optional icon comes next, then, for the last entry only, a location string.
        val sections = listOf(
                PluginSettingSection(project, settings, SettingsResourceBundle.message("DisplayName.dbDrivers")),
                PluginSettingSection(project, settings, MainResourceBundle.message("configurable.group.jpa.buddy.tools.settings.display.name")),
                PluginSettingSection(project, settings, SettingsResourceBundle.message("DisplayName.codingAssistance"), AllIcons.Diff.MagicResolve),
                PluginSettingSection(project, settings, SettingsResourceBundle.message("DisplayName.testConfigurable"), AllIcons.RunConfigurations.Junit),
                PluginSettingSection(project, settings, SettingsResourceBundle.message("DisplayName.devTools"), AllIcons.Toolwindows.ToolWindowBuild),
                PluginSettingSection(project, settings, SettingsResourceBundle.message("designer.settings"), SpringIcons.Toolbar.designerSettings, SettingsResourceBundle.message("configure.editor.header.and.tool.windows"))
        )

        // The built-in entries always come first, then extension nodes in extension-list order.
        // With no extensions registered, only the six built-ins remain.
        return sections + SettingsSectionItemsProvider.EP_NAME.extensionList.flatMap { it.getSections(project, settings) }
    }

    /**
     * A fixed value that OrderSection uses to place this section.
     */
    override val order: Int get() = 1
}
