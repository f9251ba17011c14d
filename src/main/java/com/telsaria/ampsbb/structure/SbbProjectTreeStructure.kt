/*
 * Tree structure for the plugin's project view, registered as "amplicodeProjectView". It builds an
 * SbbRootNode as the root and takes its structure providers from AmplicodeTreeStructureProvider.
 * It also serves as the SbbViewSettings that nodes read to decide which extra details to show.
 * Those answers come from the SpringTreeSettingsManager state captured at construction.
 */
package com.telsaria.ampsbb.structure

import com.telsaria.ampintellij.ui.structure.AmplicodeTreeStructureProvider
import com.intellij.ide.projectView.TreeStructureProvider
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.ProjectTreeStructure
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

internal class SbbProjectTreeStructure(project: Project) : ProjectTreeStructure(project, "amplicodeProjectView"), SbbViewSettings {
    /**
     * State object taken once at construction; each show getter reads its fields on every call.
     */
    private val treeSettings: SpringTreeSettingsManager.State =
        SpringTreeSettingsManager.instance.state as SpringTreeSettingsManager.State

    private val moduleProvider = ModuleProvider.getInstance(project)

    override fun createRoot(project: Project, settings: ViewSettings): AbstractTreeNode<*> {
        return SbbRootNode(project, settings as SbbViewSettings)
    }

    override fun getProviders(): List<TreeStructureProvider> = AmplicodeTreeStructureProvider.getProviders()

    override fun showElementModule(): Boolean {
        // The module is shown only when the setting is on and the count of production modules is
        // not one. With one module, it is hidden even if enabled. With zero or two modules, the
        // setting alone decides.
        return treeSettings.showElementModule && moduleProvider.getProductionModules().size != 1
    }

    override fun showElementPackage(): Boolean {
        return treeSettings.showElementPackage
    }

    override fun showEndpointRequestMethod(): Boolean {
        return treeSettings.showEndpointRequestMethod
    }
}
