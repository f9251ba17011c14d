/*
 * Listens on the project message bus for deployment tree requests. It answers them by rebuilding
 * the plugin's project view pane or by selecting a PSI element in its structure tree. It
 * subscribes itself at construction.
 */
package com.telsaria.ampsbb.deployment

import com.telsaria.ampdepl.structurepanel.DeploymentTreeRefresher
import com.telsaria.ampjpb.ui.toolwindow.PluginToolWindowManager
import com.telsaria.ampjpb.ui.toolwindow.structure.selectInStructureTree
import com.telsaria.ampsbb.structure.SbbProjectViewPane
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

class SbbDeploymentTreeRefresher(val project: Project) : DeploymentTreeRefresher, Disposable.Default {
    init {
        // Using this as the connection's parent disposes the subscription together with the
        // refresher.
        project.messageBus.connect(this)
            .subscribe(DeploymentTreeRefresher.TOPIC, this)
    }

    override fun refreshTree() {
        SbbProjectViewPane.updateTree(project)
    }

    override fun selectInTree(element: PsiElement, refreshTree: Boolean) {
        if (refreshTree) {
            val projectViewPane = PluginToolWindowManager.getInstance(project).projectViewPane ?: return
            // With a refresh requested, selection waits until the rebuild from the root is
            // processed so the element's node exists. If there is no pane, nothing is selected.
            projectViewPane.updateFromRoot(true).doWhenProcessed {
                val file = element.containingFile.virtualFile
                selectInStructureTree(project, element, file)
            }
        } else {
            val file = element.containingFile.virtualFile
            selectInStructureTree(project, element, file)
        }
    }
}
