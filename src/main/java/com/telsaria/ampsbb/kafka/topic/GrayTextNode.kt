package com.telsaria.ampsbb.kafka.topic

import com.telsaria.ampsbb.structure.NavigatorSectionBase
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleTextAttributes
import javax.swing.Icon

/**
 * Gray-colored text line without children.
 *
 * The difference with PsiElement node is that it has only one line & doesn't have children,
 * it just displays the text in a specific color.
 *
 * @param myIcon icon or `null` if no icon should be displayed
 */
class GrayTextNode(
    project: Project,
    text: String,
    viewSettings: ViewSettings,
    override val nodeScope: NodeScope,
    myIcon: Icon? = null,
) : NavigatorSectionBase(project, text, myIcon, viewSettings) {

    /**
     * The node's value is the text passed to the constructor, so the cast to String holds for this
     * class.
     */
    override fun update(presentation: PresentationData) {
        super.update(presentation)
        presentation.addText(value as String, SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES)
    }

    /**
     * Always a leaf; the list is fixed at construction.
     */
    override fun getChildrenImpl(): List<AbstractTreeNode<*>> = emptyList()
}
