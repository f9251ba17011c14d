/*
 * Builds the tree node for one Terraform configuration directory. Its children are the root-module
 * directories the index finds beneath it, each turned into a node of this same type. These come
 * ahead of the nodes TFElementTopology derives from the configuration itself. Update labels the
 * node with the directory name and the optional location.
 */
package com.telsaria.ampintellij.terraform.structuretree

import com.telsaria.ampintellij.terraform.index.TerraformIndexUtils
import com.telsaria.ampintellij.terraform.model.TFConfigurationPsi
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopes

class TerraformConfigurationNode(
    project: Project,
    val tfConfiguration: TFConfigurationPsi,
    val location: String? = null,
    external: Boolean = false
) : BaseTerraformSection<PsiDirectory>(project, tfConfiguration.psiDir, external) {

    /**
     * Read from the configuration on each access, so it always matches the directory passed to the
     * base class.
     */
    val dir: PsiDirectory get() = tfConfiguration.psiDir

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return computeChildrenNodes()
    }

    /**
     * Sub-module nodes come first, so nested configurations sit above this directory's own
     * elements.
     */
    private fun computeChildrenNodes(): List<AbstractTreeNode<*>> =
        computeSubModuleNodes() + TFElementTopology(tfConfiguration)
            .createStructureTreeNodes(project, external)

    /**
     * Results are sorted by directory name, and directories with no PsiDirectory or
     * TFConfigurationPsi are dropped.
     */
    private fun computeSubModuleNodes(): List<TerraformConfigurationNode> {
        val dirFile = dir.virtualFile
        // Search only in subdirectories, excluding the directory itself
        return TerraformIndexUtils
            .getRootTerraformModuleDirs(
                project,
                GlobalSearchScopes.directoryScope(project, dirFile, true)
                    .intersectWith(GlobalSearchScope.notScope(
                        GlobalSearchScopes.directoryScope(project, dirFile, false)))
            )
            .mapNotNull { PsiManager.getInstance(project).findDirectory(it) }
            .sortedBy { it.name }
            .mapNotNull { psiDir ->
                TFConfigurationPsi.getInstance(psiDir)?.let {
                    // A sub-module is external whenever this node is external; otherwise the index
                    // decides from its own directory.
                    TerraformConfigurationNode(
                        project,
                        it,
                        null,
                        if (external) true else
                            TerraformIndexUtils.isExternalModule(psiDir.virtualFile)
                    )
                }
            }
    }

    override fun update(presentation: PresentationData) {
        super.update(presentation)
        presentation.presentableText = dir.name
        presentation.locationString = location
    }
}
