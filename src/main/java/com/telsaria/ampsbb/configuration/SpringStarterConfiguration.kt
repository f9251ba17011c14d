/*
 * Links a SpringStarter to the configuration structure tree. Presence in a module is delegated to
 * the starter. The node it creates is a section carrying the starter's name and icon, and its
 * children are configuration property nodes under basePrefix. ConfigureSpringStartersGroupAction
 * recognises this node type by name to enable its edit action.
 */
package com.telsaria.ampsbb.configuration

import com.telsaria.ampsbb.structure.NavigatorSectionBase
import com.telsaria.ampsbb.structure.configuration.ConfigurationPropertiesNode
import com.telsaria.ampsbb.structure.configuration.SpringConfiguration
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import javax.swing.Icon

open class SpringStarterConfiguration(
        val springStarter: SpringStarter,
        val basePrefix: String
) : SpringConfiguration(springStarter.project) {

    override fun presents(module: Module) = springStarter.presents(module)

    override fun createNode(settings: ViewSettings, nodeScope: NodeScope): AbstractTreeNode<*> {
        return StarterNavigatorSectionBase(project, springStarter.name, springStarter.icon, settings, basePrefix, nodeScope)
    }

    open class StarterNavigatorSectionBase(
        project: Project,
        name: String,
        myIcon: Icon?,
        viewSettings: ViewSettings,
        protected val basePrefix: String,
        override val nodeScope: NodeScope
    ): NavigatorSectionBase(project, name, myIcon, viewSettings) {

        override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
            // The prefix passed on is basePrefix with a trailing dot, so a basePrefix of
            // "spring.kafka" becomes "spring.kafka.".
            return ConfigurationPropertiesNode.createForPrefix(project, nodeScope, "$basePrefix.", settings)
        }
    }
}
