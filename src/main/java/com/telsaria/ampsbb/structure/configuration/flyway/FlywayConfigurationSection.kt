/*
 * A structure-tree section labelled "Flyway" whose children are configuration property nodes for
 * keys under the spring.flyway. prefix.
 */
package com.telsaria.ampsbb.structure.configuration.flyway

import com.telsaria.ampsbb.structure.NavigatorSectionBase
import com.telsaria.ampsbb.structure.configuration.ConfigurationPropertiesNode
import com.telsaria.ampsbb.structure.util.NodeScope
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class FlywayConfigurationSection(
        project: Project,
        viewSettings: ViewSettings,
        override val nodeScope: NodeScope
) : NavigatorSectionBase(project, "Flyway", SpringIcons.Configurations.flywayIcon, viewSettings) {

    /**
     * Holds no child state of its own. Each call delegates to ConfigurationPropertiesNode with the
     * scope fixed at construction and the inherited view settings.
     */
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return ConfigurationPropertiesNode.createForPrefix(
                project = project,
                nodeScope = nodeScope,
                prefix = "spring.flyway.",
                viewSettings = settings
        )
    }
}
