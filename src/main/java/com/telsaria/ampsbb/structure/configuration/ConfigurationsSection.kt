/*
 * Builds the tree section listing Spring configurations that apply to a node scope, followed by a
 * data sources section. Children come from two extension points: configurations registered
 * directly and those exposed by Spring starters. Each is kept only if it is present in at least
 * one module of the scope, then turned into its own node. When no scope is passed, the scope
 * covers the whole project.
 */
package com.telsaria.ampsbb.structure.configuration

import com.telsaria.ampsbb.configuration.SpringStarter
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.structure.NavigatorSectionBase
import com.telsaria.ampsbb.structure.ScopedNode
import com.telsaria.ampsbb.structure.datasource.DataSourcesSection
import com.telsaria.ampsbb.structure.util.NodeScope
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class ConfigurationsSection(project: Project,
                            settings: ViewSettings,
                            override val nodeScope: NodeScope = NodeScope.project(project))
    : NavigatorSectionBase(
        project, name = "Configurations",
        myIcon = SpringIcons.Configurations.configurationsIcon,
        viewSettings = settings,
        presentableText = SpringBundle.message("configurations.title")), ScopedNode {

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return configurationNodes()
    }

    private fun configurationNodes(): List<AbstractTreeNode<*>> {
        // Order is kept: directly registered configurations come before starter-provided ones, and
        // each node gets the same settings and scope as this section.
        val configurationNodes = getSpringConfigurations()
            .asSequence()
            .filter { it.presents(nodeScope) }
            .map { it.createNode(settings, nodeScope) }
            .toList()

        // The data sources section is always appended last, even when no configuration matched and
        // the list is otherwise empty.
        return configurationNodes + listOf(
            DataSourcesSection(project, settings, nodeScope)
        )
    }

    private fun getSpringConfigurations(): MutableList<SpringConfiguration> {
        // Entries from both extension points are concatenated without removing duplicates, so a
        // configuration reachable both ways appears twice.
        val result = SpringConfiguration.EP_NAME.getExtensions(project).toMutableList()
        val mapped = SpringStarter.EP_NAME.getExtensions(project).map { it.springConfiguration }
        result.addAll(mapped)
        return result
    }

}
