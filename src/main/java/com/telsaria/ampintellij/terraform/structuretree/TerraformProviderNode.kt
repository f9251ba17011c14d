/*
 * Represents one required provider in the structure tree, with caller-supplied children and
 * automatic expansion. Its value is the provider block's PSI element, or the requirement's element
 * when no provider is given. The requirement's source is looked up in TerraformProviderService for
 * a display name and icon.
 */
package com.telsaria.ampintellij.terraform.structuretree

import com.telsaria.ampintellij.terraform.AmplicodeTerraformIcons
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFProvider
import com.telsaria.ampintellij.terraform.model.TFProviderRequirement
import com.telsaria.ampintellij.terraform.model.hcl.psiElement
import com.telsaria.ampintellij.terraform.providers.TerraformProviderBean
import com.telsaria.ampintellij.terraform.providers.TerraformProviderService
import com.telsaria.ampintellij.ui.structure.AutoExpandedNode
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

class TerraformProviderNode(
    project: Project,
    val tfConfiguration: TFConfiguration,
    val providerName: String,
    val requirement: TFProviderRequirement,
    val provider: TFProvider?,
    private val childrenImpl: Collection<AbstractTreeNode<*>>,
    external: Boolean = false
) : BaseTerraformSection<PsiElement>(
    project,
    value = provider?.block?.psiElement() ?: requirement.tfObject.psiElement(), external
), AutoExpandedNode {

    private val providerSource: String? = requirement.source
    /**
     * Resolved once at construction; null when the requirement has no source or the service finds
     * no match.
     */
    val providerSupport: TerraformProviderBean? = providerSource?.let {
        TerraformProviderService.getInstance().findProviderBySource(it)
    }

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return childrenImpl
    }

    override fun update(presentation: PresentationData) {
        super.update(presentation)
        // An aliased provider shows its reference as label and the looked-up display name beside
        // it.
        if (provider?.alias != null) {
            presentation.presentableText = provider.ref
            presentation.locationString = providerSupport?.displayName
        } else {
            // Label order is display name, then provider ref, then providerName; the raw source
            // appears only when the lookup failed.
            presentation.presentableText = providerSupport?.displayName ?: provider?.ref ?: providerName
            presentation.locationString = if (providerSupport == null) requirement.source else null
        }
        // Falls back to the Terraform icon when no provider entry was found.
        presentation.setIcon(providerSupport?.icon ?: AmplicodeTerraformIcons.terraform)
    }

    override fun expandOnDoubleClick(): Boolean = false
}
