/*
 * Builds a tree section for one entity, named by its fully qualified name, that lists its DTOs,
 * projections and entity views as DtoClassTreeNode children. The classes come from
 * EntityDtoService and EntityViewSearcher and are gathered again each time children are requested.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.entity.EntityDtoService
import com.telsaria.ampjpb.action.creation.entity.EntityViewSearcher
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass

@Suppress("LeakingThis")
open class DtosSection(
    project: Project,
    val entityFqn: String,
    title: String = MainResourceBundle.message("tree.dto.and.projection")
) : HStringSection(
    project,
    title,
    JpaIcons.FILE_TRANSFER_TOOL_WINDOW
) {

    /**
     * Fetched once at construction, while the searcher is looked up on every children request.
     */
    private val dtoService = EntityDtoService.getInstance(project)

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        val service = project.getService(EntityViewSearcher::class.java)
        val entityViews: List<PsiClass> = service.getEntityViewsForEntity(entityFqn)
        val dtos: List<PsiClass> = dtoService.getDtosAndProjectionsForEntity(entityFqn)
        // DTOs and projections come first, then entity views, and distinct keeps a class found by
        // both lookups only once.
        return (dtos + entityViews)
            .distinct()
            .map { DtoClassTreeNode(myProject, it) }
            .toList()
    }

    /**
     * Fixed weight 40, used when sibling nodes are sorted.
     */
    override fun getWeight(): Int {
        return 40
    }
}
