/*
 * Tree leaves that act like links: update draws the node text in link style with its icon, and
 * opening the node through the tree's navigation calls the subclass's doAction. The node has no
 * children and matches no file.
 */
package com.telsaria.ampintellij.ui.structure

import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.SimpleTextAttributes
import javax.swing.Icon

/**
 * A leaf of the structure tree shown as a link: opening it (navigation) runs doAction.
 */
abstract class ActionNode(
    project: Project,
    private val nodeText: String,
    settings: ViewSettings = ViewSettings.DEFAULT,
    private val nodeIcon: Icon? = null,
) : HStringSection(project, nodeText, nodeIcon, settings) {

    abstract fun doAction()

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = emptyList()

    override fun update(presentation: PresentationData) {
        presentation.addText(nodeText, SimpleTextAttributes.LINK_ATTRIBUTES)
        presentation.setIcon(nodeIcon)
    }

    /**
     * Returning false keeps the node out of the results when the tree looks for the node of a
     * file.
     */
    override fun contains(file: VirtualFile): Boolean = false

    override fun canNavigate(): Boolean = true

    /**
     * Navigation still reaches navigate, since canNavigate is true; only navigation to source is
     * refused.
     */
    override fun canNavigateToSource(): Boolean = false

    override fun navigate(requestFocus: Boolean) = doAction()
}
