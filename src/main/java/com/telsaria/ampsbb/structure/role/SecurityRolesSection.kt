/*
 * Builds the root section that lists every authority found in the scope's modules, with one child
 * section per distinct name. Names starting with ROLE_ become RoleSection nodes and all others
 * become AuthoritySection nodes, with the ROLE_ names ordered first.
 */
package com.telsaria.ampsbb.structure.role

import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.RoleService
import com.telsaria.ampsbb.structure.NavigatorSectionBase
import com.telsaria.ampsbb.structure.util.NodeScope
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project

class SecurityRolesSection(
    project: Project,
    settings: ViewSettings,
    override val nodeScope: NodeScope
) : NavigatorSectionBase(
    project = project,
    name = SpringBundle.message("spring.security.roles"),
    myIcon = SpringIcons.Security.rolesIcon,
    viewSettings = settings
) {

    /**
     * Shows the expand arrow without computing the children first.
     */
    override fun isAlwaysShowPlus(): Boolean = true

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        // While the IDE is indexing, the role lookup is skipped and the section stays empty.
        if (DumbService.isDumb(project)) return emptyList()

        val roleService = RoleService.getInstance(project)
        // Authorities from all modules are merged and deduplicated before sorting, so USER_READ,
        // ROLE_USER, ROLE_ADMIN, ROLE_USER becomes ROLE_ADMIN, ROLE_USER, USER_READ.
        return nodeScope.modules
            .asSequence()
            .flatMap { roleService.collectAuthorities(it) }
            .distinct()
            .sortedWith(childrenComparator)
            .map { createChild(it) }
            .toList()
    }

    private fun createChild(name: String): AuthoritySection {
        // The prefix test is case-sensitive; RoleSection must be a subtype of AuthoritySection to
        // be returned here.
        return if (name.startsWith("ROLE_")) {
            RoleSection(project, name, settings, nodeScope)
        } else {
            AuthoritySection(project, name, settings, nodeScope)
        }
    }

    companion object {
        /**
         * Sort so that elements in ROLE_* form go first followed by the other elements.
         */
        private val childrenComparator = compareBy<String> { if (it.startsWith("ROLE_")) 0 else 1 } then compareBy { it }
    }
}
