/*
 * Represents a gray italic leaf row shown when a search finds nothing, paired with a preview panel
 * that displays a message. The label defaults to a bundled message, while the caller always
 * supplies the preview text.
 */
package com.telsaria.ampsbb.bean.navigation.ui.nodes

import com.telsaria.ampintellij.CommonIcons
import com.telsaria.ampsbb.bean.navigation.BeanNavigationMessages
import com.telsaria.ampsbb.bean.navigation.ui.PreviewPanelProvider
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBPanelWithEmptyText
import javax.swing.JComponent

class NoRefsNode(
    project: Project,
    viewSettings: ViewSettings,
    previewText: String,
    text: String = BeanNavigationMessages.message("no.refs.found")
) : ProjectViewNode<String>(project, text, viewSettings), PreviewPanelProvider {

    /**
     * The panel is built once at construction, with the text placed above center and the tool
     * window icon in its secondary component.
     */
    override val previewPanel: JComponent = JBPanelWithEmptyText().apply {
        emptyText.isShowAboveCenter = true
        emptyText.text = previewText
        emptyText.secondaryComponent.icon = CommonIcons.ExplorerToolWindowIcon
    }

    override fun update(presentation: PresentationData) {
        presentation.addText(value, SimpleTextAttributes.GRAYED_ITALIC_ATTRIBUTES)
    }

    /**
     * Returning no children keeps the placeholder a leaf.
     */
    override fun getChildren(): Collection<AbstractTreeNode<*>> {
        return emptyList()
    }

    override fun contains(file: VirtualFile) = false
}
