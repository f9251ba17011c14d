/*
 * Specialises the authority node for roles. It keeps all children built by AuthoritySection and,
 * for each module, adds configuration-properties nodes when the role appears among that module's
 * application-property roles. The label shows the value after authorityToRole, tagged [ROLE] with
 * a role icon.
 */
package com.telsaria.ampsbb.structure.role

import com.telsaria.ampsbb.service.authorityToRole
import com.telsaria.ampsbb.structure.configuration.ConfigurationPropertiesNode
import com.telsaria.ampsbb.structure.util.NodeScope
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleTextAttributes

class RoleSection(project: Project, role: String, settings: ViewSettings,
                  nodeScope: NodeScope)
    : AuthoritySection(project, role, settings, nodeScope) {

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        val modules = nodeScope.modules

        // Loader children come first, followed by property nodes in module order, and a module
        // whose roles lack this value adds nothing.
        return super.getChildrenImpl() + modules.flatMap { module -> appPropertiesNode(module) }
    }

    override fun update(presentation: PresentationData) {
        // Only the displayed text is converted, and matching elsewhere still uses the raw value.
        presentation.addText(value.authorityToRole(), SimpleTextAttributes.REGULAR_ATTRIBUTES)
        presentation.addText(" ", SimpleTextAttributes.REGULAR_ATTRIBUTES)
        presentation.addText("[ROLE]", SimpleTextAttributes.GRAYED_ATTRIBUTES)

        presentation.setIcon(SpringIcons.Security.roleIcon)
    }

    private fun appPropertiesNode(module: Module): List<AbstractTreeNode<*>> {
        val roles = roleService.appPropertiesRoles(module)
        // The check compares the raw value, not the converted label, and on a match it searches
        // nodes under the spring.security.user.roles prefix.
        return if (roles.contains(value))
            ConfigurationPropertiesNode.searchByPrefix(project, "spring.security.user.roles", settings)
        else listOf()
    }

}
