/*
 * Shows one authority string as a tree node whose children come from every registered
 * AuthoritySectionLoader, asked once per module in the node scope. update draws the authority
 * text, a grayed tag and an icon. getChildrenImpl checks, per module, whether the authority is
 * among that module's anonymous authorities and passes that flag to each loader. The class is open
 * so RoleSection can reuse the child collection with its own label.
 */
package com.telsaria.ampsbb.structure.role

import com.telsaria.ampsbb.service.RoleService
import com.telsaria.ampsbb.structure.NavigatorSectionBase
import com.telsaria.ampsbb.structure.util.NodeScope
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleTextAttributes

open class AuthoritySection(project: Project, authority: String, settings: ViewSettings,
                            override val nodeScope: NodeScope)
    : NavigatorSectionBase(project, authority, null, settings) {

    /**
     * Protected so subclasses can make their own role lookups through the same project service.
     */
    protected val roleService: RoleService = RoleService.getInstance(project)

    override fun update(presentation: PresentationData) {
        presentation.addText(value, SimpleTextAttributes.REGULAR_ATTRIBUTES)
        presentation.addText(" ", SimpleTextAttributes.REGULAR_ATTRIBUTES)
        presentation.addText("[AUTHORITY]", SimpleTextAttributes.GRAYED_ATTRIBUTES)

        presentation.setIcon(SpringIcons.Security.authorityIcon)
    }

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        val modules = nodeScope.modules

        // With two modules and three loaders this makes six loadSections calls, and the results
        // are joined in module order, then loader order, with no deduplication.
        val nodes = modules.flatMap { module ->
            val isAnonymous = roleService.anonymousAuthorities(module)
                    .contains(value)

            AuthoritySectionLoader.all
                    .flatMap { it.loadSections(module, isAnonymous, value, settings) }
        }

        return nodes
    }
}
