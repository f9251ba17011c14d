/*
 * Shows a tree section titled Liquibase, with the Liquibase icon. Its children are configuration
 * property nodes for the spring.liquibase. prefix, looked up within the section's node scope.
 */
package com.telsaria.ampsbb.structure.configuration.liquibase

import com.telsaria.ampsbb.structure.NavigatorSectionBase
import com.telsaria.ampsbb.structure.ScopedNode
import com.telsaria.ampsbb.structure.configuration.ConfigurationPropertiesNode
import com.telsaria.ampsbb.structure.util.NodeScope
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class LiquibaseConfigurationSection(
    project: Project,
    settings: ViewSettings,
    override val nodeScope: NodeScope
) : NavigatorSectionBase(project, "Liquibase", SpringIcons.Configurations.liquibaseIcon, settings), ScopedNode {

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        // The child list is whatever ConfigurationPropertiesNode.createForPrefix returns for this
        // scope and prefix.
        return ConfigurationPropertiesNode.createForPrefix(project, nodeScope, "spring.liquibase.", settings)
    }
}
