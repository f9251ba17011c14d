/*
 * Builds a bold section header in the bean navigation tree whose children are the domain entity
 * classes found for one class. On expansion it asks RepositorySearch for those classes and wraps
 * each one in a DomainEntityNode, or shows one NoRefsNode when none remain.
 */
package com.telsaria.ampsbb.bean.navigation.ui.nodes

import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampsbb.bean.navigation.BeanNavigationMessages
import com.telsaria.ampsbb.bean.navigation.ui.InitiallyExpandedNode
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiTypeParameter
import com.intellij.ui.SimpleTextAttributes

class DomainEntityNodeSection(
    project: Project,
    val psiClass: PsiClass,
    val viewSettings: ViewSettings
) : ProjectViewNode<String>(project, BeanNavigationMessages.message("domain.entity"), viewSettings), InitiallyExpandedNode {

    override fun update(presentation: PresentationData) {
        presentation.addText(value, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
    }

    override fun getChildren(): Collection<AbstractTreeNode<*>> {
        val psiProject = psiClass.project

        val repositorySearch = RepositorySearch.getInstance(psiProject)

        // Type parameters are dropped before wrapping, so a type variable never becomes an entity
        // row, and an empty result becomes the placeholder.
        return repositorySearch.getDomainClasses(psiClass)
            .filter { it !is PsiTypeParameter }
            .map { DomainEntityNode(it, viewSettings) }
            .ifEmpty {
                // Only the preview text is passed, so the row label uses NoRefsNode's default
                // message.
                listOf(NoRefsNode(project, settings, BeanNavigationMessages.message("no.entity.found")))
            }
    }

    /**
     * The section never claims a file.
     */
    override fun contains(file: VirtualFile) = false
}
