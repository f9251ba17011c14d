/*
 * Reshapes the project view so that a .tgz file inside a Helm charts directory can be expanded
 * like a folder. This happens only when the Kubernetes plugin is disabled. Each file node under
 * such a directory is mapped through HelmTgzUtils to the archive's root in the tgz file system.
 * When that root has a PsiDirectory, the file node is replaced by a HelmTgzDirectoryNode. All
 * other children are kept in their original order.
 */
package com.telsaria.ampintellij.kubernetes.helm.tgz

import com.telsaria.ampdepl.util.DeploymentPluginUtils
import com.telsaria.ampintellij.kubernetes.helm.isHelmChartsDirectory
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.TreeStructureProvider
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode
import com.intellij.ide.projectView.impl.nodes.PsiFileNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager

class HelmTgzTreeStructureProvider : TreeStructureProvider {

    override fun modify(
        parent: AbstractTreeNode<*>,
        children: MutableCollection<AbstractTreeNode<*>>,
        settings: ViewSettings?
    ): Collection<AbstractTreeNode<*>> {
        // With the Kubernetes plugin enabled, the tree is left untouched.
        if (DeploymentPluginUtils.isKubernetesPluginEnabled) {
            return children
        }
        val project = parent.project ?: return children
        val node = parent as? ProjectViewNode<*> ?: return children
        val virtualFile = node.virtualFile ?: return children
        if (!virtualFile.isHelmChartsDirectory()) {
            return children
        }
        val result = mutableListOf<AbstractTreeNode<*>>()
        for (child in children) {
            if (child is PsiFileNode) {
                // The chain goes from the child's file to its archive root, then to a
                // PsiDirectory. A null at any step keeps the original file node.
                val directory = child.virtualFile?.let {
                    HelmTgzUtils.findRootByLocalArchive(it)
                }?.let {
                    PsiManager.getInstance(project).findDirectory(it)
                }
                if (directory != null)
                    result.add(HelmTgzDirectoryNode(project, directory, settings))
                else
                    result.add(child)
            } else {
                result.add(child)
            }
        }
        return result
    }

    class HelmTgzDirectoryNode(project: Project,
                               private val dir: PsiDirectory,
                               viewSettings: ViewSettings?) : PsiDirectoryNode(project, dir, viewSettings) {

        /**
         * Children are built directly from the PsiDirectory, subdirectories first and then files.
         * Each subdirectory is wrapped again as HelmTgzDirectoryNode, so every nested level is
         * listed the same way.
         */
        override fun getChildrenImpl(): MutableCollection<AbstractTreeNode<*>>? {
            val children = ArrayList<AbstractTreeNode<*>>()
            children.addAll(dir.subdirectories.map { HelmTgzDirectoryNode(project, it, settings) })
            children.addAll(dir.files.map { PsiFileNode(project, it, settings) })
            return children
        }
    }
}
