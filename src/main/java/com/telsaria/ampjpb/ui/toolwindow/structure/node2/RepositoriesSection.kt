/*
 * Lists the repository classes that RepositorySearch finds for an entity fqn, each shown as a
 * standard class node under a titled section.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.ClassTreeNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope

class RepositoriesSection(
        project: Project,
        val entityFqn: String
) : HStringSection(
        project,
        EntityResourceBundle.message("repositories"),
        JpaIcons.SpringData.Repository
) {
    /**
     * The service is looked up once, when the node is created.
     */
    private val repositorySearch = RepositorySearch.getInstance(project)

    override fun getChildrenImpl(): List<AbstractTreeNode<*>> {
        // The all scope also searches library classes. Each result gets the default view settings.
        return repositorySearch.getRepositories(GlobalSearchScope.allScope(myProject), entityFqn)
                .asSequence()
                .mapNotNull { ClassTreeNode(myProject, it, ViewSettings.DEFAULT) }
                .toList()
    }
}
