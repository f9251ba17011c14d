/*
 * Shows, as a tree section, the security configurations whose model comes from the DEFAULT source,
 * with one child node per matching provider. Its location string carries the name of the scope's
 * main module when there is one.
 */
package com.telsaria.ampsbb.structure.configuration.security

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.security.SecurityModelSource
import com.telsaria.ampsbb.service.security.ConfigurationProviderWithModel
import com.telsaria.ampsbb.structure.util.NodeScope
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class AutoconfiguredSecuritySection(
    project: Project,
    val nodeScope: NodeScope,
    val securityConfigurations: List<ConfigurationProviderWithModel>
) : HStringSection(project, SpringBundle.message("security.autoconfigured"), myIcon = SpringIcons.Configurations.securityIcon) {
    override fun update(presentation: PresentationData) {
        super.update(presentation)
        // When mainModule is null, no location string is set here.
        nodeScope.mainModule?.let { presentation.setLocationString(it.name) }
    }

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        // Children are rebuilt from the list on each call. An empty list, or one with no DEFAULT
        // entries, gives no children.
        return securityConfigurations.filter { it.model.source == SecurityModelSource.DEFAULT }
            .map { SecurityConfigurationNode(project, it.module, null, provider = it.provider, model = it.model) }
    }
}
