/*
 * Gathers the nodes of one provider resource group under a single auto-expanding section whose
 * children are supplied by the caller. Its value is the PSI element of the first provider's block,
 * so the provider list must yield one, because the base class rejects null.
 */
package com.telsaria.ampintellij.terraform.structuretree

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFProvider
import com.telsaria.ampintellij.terraform.model.hcl.psiElement
import com.telsaria.ampintellij.terraform.resources.TerraformResourceGroup
import com.telsaria.ampintellij.ui.structure.AutoExpandedNode
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

class TerraformProviderGroupNode(
    project: Project,
    val tfConfiguration: TFConfiguration,
    val group: TerraformResourceGroup,
    val provider: List<TFProvider>,
    private val childrenImpl: Collection<AbstractTreeNode<*>>,
    external: Boolean = false
) : BaseTerraformSection<PsiElement>(
    project,
    value = provider.firstOrNull()?.block?.psiElement(),
    external
), AutoExpandedNode {

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return childrenImpl
    }

    override fun update(presentation: PresentationData) {
        super.update(presentation)
        // The group supplies both label and icon, replacing the Terraform icon the base update
        // set.
        presentation.presentableText = group.displayName
        presentation.setIcon(group.getIcon())
    }

    /**
     * Returning false opts this node out of expanding on double-click.
     */
    override fun expandOnDoubleClick(): Boolean = false
}
