/*
 * Leaf node with no children that opens the IDE settings dialog at the configurable named by this
 * node. It uses the node's name as the page to select. An optional location string is shown next
 * to the label.
 */
package com.telsaria.ampsbb.structure.settings

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project

import javax.swing.Icon

class PluginSettingSection(project: Project, settings: ViewSettings, configureName: String,
                           icon: Icon = AllIcons.General.Settings,
                           val locationString: String? = null)
    : HStringSection(project, configureName, icon, settings) {

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = emptyList()

    override fun canNavigate(): Boolean = true

    /**
     * Navigation is tied to double-click, so simply selecting the node does not open the dialog.
     */
    override val isNavigateOnlyByDoubleClick: Boolean get() = true

    override fun navigate(requestFocus: Boolean) {
        // The node's name is the display name of the configurable to select. A null name is passed
        // as an empty string.
        ShowSettingsUtil.getInstance().showSettingsDialog(project, name ?: "")
    }

    override fun update(presentation: PresentationData) {
        super.update(presentation)
        locationString?.let {
            // A space is added before the value, so a location of "abc" appears as " abc" after
            // the label.
            presentation.locationString = " $it"
        }
    }
}
