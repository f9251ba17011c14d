/*
 * Builds the structure-tree node for one Terraform resource or data source. It anchors on the PSI
 * element behind the resource block and shows the resource name with a type label and an icon. The
 * label and icon come from a matching TerraformResourceSupport when one exists, otherwise from the
 * raw type. The child nodes are built by the caller and handed in unchanged.
 */
package com.telsaria.ampintellij.terraform.structuretree

import com.telsaria.ampintellij.terraform.AmplicodeTerraformIcons
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.hcl.TFHclElement
import com.telsaria.ampintellij.terraform.model.hcl.psiElement
import com.telsaria.ampintellij.terraform.resources.TerraformResourceSupport
import com.telsaria.ampintellij.terraform.resources.TerraformResourceSupportService
import com.telsaria.ampintellij.ui.structure.AutoExpandedNode
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement

/**
 * The resource block must be a TFHclElement, because the superclass constructor receives the PSI
 * element taken from it through a hard cast.
 */
class TerraformResourceNode(
    project: Project,
    val tfConfiguration: TFConfiguration,
    val resource: TFResource,
    childrenImpl: Collection<AbstractTreeNode<*>>,
    external: Boolean = false
) : BaseTerraformSection<PsiElement>(
    project, (resource.block as TFHclElement).psiElement(), external
), AutoExpandedNode {
    /**
     * Returns the children that were passed in, so this node never computes or refreshes its own
     * subtree.
     */
    protected override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return childrenImpl
    }

    /**
     * Looked up once at construction and reused on every presentation update; it is null when no
     * support matches this configuration and resource.
     */
    val resourceSupport: TerraformResourceSupport? = TerraformResourceSupportService.getInstance()
        .findSupport(tfConfiguration, resource)

    /**
     * Evaluated on each access; it yields null when the resource block does not implement
     * Navigatable.
     */
    override val navigatable: Navigatable? get() =
        resource.block as? Navigatable


    override fun expandOnDoubleClick(): Boolean {
        return false
    }

    /**
     * Shows the name as the main text and the type label as the location string, for example
     * "aws_ami (Data Source)" for a data source with no matching support.
     */
    override fun update(presentation: PresentationData) {
        super.update(presentation)
        presentation.setPresentableText(resource.name)
        val displayName: String? = resourceSupport?.displayName
            ?: if (resource.isData) resource.type + " (Data Source)" else resource.type
        presentation.setLocationString(displayName)
        val icon = resourceSupport?.icon ?: AmplicodeTerraformIcons.terraform
        presentation.setIcon(icon)
    }

    /**
     * Assigned from the constructor argument of the same name in the init block below.
     */
    private val childrenImpl: Collection<AbstractTreeNode<*>>

    init {
        this.childrenImpl = childrenImpl
    }
}
