/*
 * Builds the tree section listing what a bean injects. The node shows a bold localized label, and
 * on expansion it turns each injection from the container into a child through a fresh
 * ClassNodeBuilder. If no child node results, it shows a single NoRefsNode holding the supplied
 * placeholder text instead. A small extension also checks whether a class is an interface or
 * abstract.
 */
package com.telsaria.ampsbb.bean.navigation.ui.nodes

import com.telsaria.ampsbb.bean.navigation.BeanNavigationMessages
import com.telsaria.ampsbb.bean.navigation.injection.InjectionsContainer
import com.telsaria.ampsbb.bean.navigation.ui.BeanNavigationIcons
import com.telsaria.ampsbb.bean.navigation.ui.InitiallyExpandedNode
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.ui.SimpleTextAttributes
import com.intellij.psi.util.PsiUtil

class AutowiresNode(private val psiClass: PsiClass?,
                    project: Project,
                    private val injectionsContainer: InjectionsContainer,
                    viewSettings: ViewSettings,
                    private val emptyNodesText: String = "") :
    ProjectViewNode<String>(project, BeanNavigationMessages.message("autowires"), viewSettings), InitiallyExpandedNode {

    override fun getChildren(): List<AbstractTreeNode<*>> {
        return injectionsContainer.injections
            .mapNotNull {
                // A new builder is made for each injection. The optional class becomes the parent
                // set, so a null class gives an empty set, and each child is marked non-lazy with
                // the injected icon.
                ClassNodeBuilder(
                    settings = settings,
                    parentObjects = setOfNotNull(psiClass),
                    wasLazy = false,
                    extraIcon = BeanNavigationIcons.injected
                ).createInjectionDeclarationNode(it)
            }.ifEmpty {
                listOf(NoRefsNode(project, settings, emptyNodesText))
            }
    }

    override fun update(presentation: PresentationData) {
        presentation.addText(value, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
    }

    /**
     * Returning false means file-based lookups never select this section.
     */
    override fun contains(file: VirtualFile): Boolean = false

    override fun isAlwaysExpand(): Boolean = true

}

internal fun PsiClass.isAbstract() = isInterface || PsiUtil.isAbstractClass(this)
