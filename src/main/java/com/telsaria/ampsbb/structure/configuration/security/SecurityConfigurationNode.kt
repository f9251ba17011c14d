/*
 * Shows one security configuration as a leaf tree node that never has children. Its label is the
 * provider's service name, drawn grey and italic with a " (disabled)" suffix when the model is
 * disabled. Navigation goes to the model's PSI element.
 */
package com.telsaria.ampsbb.structure.configuration.security

import com.telsaria.ampintellij.ui.structure.ActionFilterHolder
import com.telsaria.ampintellij.ui.structure.HSection
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.security.SecurityModel
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.PsiNavigateUtil

/**
 * The section value joins the provider's service name and the module name with a dot. For example,
 * a provider named "Web" in module "app" gives "Web.app".
 */
internal class SecurityConfigurationNode(
    project: Project,
    val module: Module,
    val configurationPsiClass: PsiClass?,
    val provider: SecurityConfigurationProvider<*>,
    val model: SecurityModel
) : HSection<Any>(project, value = "${provider.servicePresentation.name}.${module.name}"), ActionFilterHolder.AlwaysDeny {

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> =
            emptyList()

    override fun update(presentation: PresentationData) {
        // A disabled model draws both text fragments in grey italic. An enabled model draws only
        // the name, in regular style.
        if (model.disabled) {
            presentation.addText(
                provider.servicePresentation.name, SimpleTextAttributes.GRAYED_ITALIC_ATTRIBUTES)
            presentation.addText(" (disabled)", SimpleTextAttributes.GRAYED_ITALIC_ATTRIBUTES)
        } else {
            presentation.addText(provider.servicePresentation.name, SimpleTextAttributes.REGULAR_ATTRIBUTES)
        }

        // When no configuration class is passed, as from the properties-based listing, the module
        // name becomes the location string beside the label.
        if (configurationPsiClass == null) {
            presentation.locationString = module.name
        }

        presentation.setIcon(provider.servicePresentation.icon)
    }

    override fun navigate(requestFocus: Boolean) = PsiNavigateUtil.navigate(model.psiElement)

    /**
     * Navigation is offered only when the model has a PSI element, which navigate then hands to
     * PsiNavigateUtil.
     */
    override fun canNavigate(): Boolean = model.psiElement != null

    /**
     * The node has no children, so a double click does not try to expand it.
     */
    override fun expandOnDoubleClick(): Boolean = false
}
