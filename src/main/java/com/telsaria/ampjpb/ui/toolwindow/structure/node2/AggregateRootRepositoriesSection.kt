/*
 * Lists the repositories tied to one aggregate root. It searches project scope for the root's
 * fully qualified name and for every JdbcTablePsi reachable through the helper's non-aggregate
 * references. Each result is wrapped as a class node, and the results are merged into a set.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.ClassTreeNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope

class AggregateRootRepositoriesSection(
    project: Project,
    val entity: JdbcTablePsi
) : HStringSection(project, EntityResourceBundle.message("repositories"), JpaIcons.SpringData.Repository) {

    private val repositorySearch: RepositorySearch = RepositorySearch.getInstance(project)

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        // References whose type is not a JdbcTablePsi drop out here.
        val listOf = JdbcTableHelper.getAllTreeNonAggregateReferences(project, entity)
            .mapNotNull { (it.type as? JdbcTablePsi)?.fqn }

        val map: List<ClassTreeNode> = listOf.flatMap { getRepos(it) }

        // toSet lets a repository found under more than one name appear once when its nodes
        // compare equal.
        return (map + getRepos(entity.fqn)).toSet() as Collection<AbstractTreeNode<*>>
    }

    private fun getRepos(fqn: String): List<ClassTreeNode> {
        // Project scope leaves library classes out of the search.
        val scope = GlobalSearchScope.projectScope(myProject)

        return repositorySearch.getRepositories(scope, fqn)
            .map { ClassTreeNode(myProject, it, ViewSettings.DEFAULT) }
    }
}
