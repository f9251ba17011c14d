/*
 * Builds the child nodes of a tree section that lists DTOs, projections and entity views for a
 * table entity and for every table reached from it through non-aggregate references.
 * getChildrenImpl gathers the referenced tables' FQNs, asks both searchers about the root FQN and
 * each referenced FQN, then wraps each distinct class in a DtoClassTreeNode.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.entity.EntityDtoService
import com.telsaria.ampjpb.action.creation.entity.EntityViewSearcher
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass

class AggregateRootDtosSection(project: Project, val entityFqn: JdbcTablePsi) :
    HStringSection(project, MainResourceBundle.message("tree.dto.and.projection"), JpaIcons.FILE_TRANSFER_TOOL_WINDOW) {

    override fun getChildrenImpl(): MutableCollection<AbstractTreeNode<*>> {
        // A reference whose type is not a JdbcTablePsi yields null and is dropped, so only table
        // types add FQNs.
        val referenceTypeFqns = JdbcTableHelper.getAllTreeNonAggregateReferences(project, entityFqn)
            .mapNotNull {
                (it.type as? JdbcTablePsi)?.fqn
            }

        val entityViews = (getViews(entityFqn.fqn) + referenceTypeFqns.flatMap(this::getViews))
        val dtos = (getDtos(entityFqn.fqn) + referenceTypeFqns.flatMap(this::getDtos))

        // DTOs come before entity views; distinct keeps only the first occurrence of a class found
        // by both searchers or for several tables.
        return (dtos + entityViews).distinct().map { DtoClassTreeNode(myProject, it) }.toMutableList()
    }


    private fun getViews(fqn: String): List<PsiClass> {
        return EntityViewSearcher.getInstance(project).getEntityViewsForEntity(fqn)
    }

    private fun getDtos(fqn: String): List<PsiClass> {
        return EntityDtoService.getInstance(project).getDtosAndProjectionsForEntity(fqn)
    }

}
