/*
 * Shows a tree section titled "Spring Data JPA" with the JPA icon. Its children are the
 * configuration properties under the "spring.jpa." prefix. They are built only when the tree asks
 * for them, inside a read action, and are limited to this section's node scope.
 */
package com.telsaria.ampsbb.structure.configuration.jpa

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampsbb.structure.ScopedNode
import com.telsaria.ampsbb.structure.configuration.ConfigurationPropertiesNode
import com.telsaria.ampsbb.structure.util.NodeScope
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project

class SpringDataJpaConfigurationSection(
        project: Project,
        settings: ViewSettings,
        override val nodeScope: NodeScope
) : HStringSection(project, "Spring Data JPA", SpringIcons.Configurations.jpaIcon, settings), ScopedNode {

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return collectChildren()
    }

    private fun collectChildren(): Collection<AbstractTreeNode<*>> {
        // Wraps node creation in IntelliJ's read action so the project model is read under read
        // access.
        return runReadAction {
            // Builds new child nodes on every call, because nothing is cached between calls.
            ConfigurationPropertiesNode.createForPrefix(project, nodeScope, "spring.jpa.", settings)
        }
    }
}
