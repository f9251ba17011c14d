/*
 * Shared base for the bean navigation roots. It shows the node's string value as plain text and
 * claims no files, so subclasses only supply children.
 */
package com.telsaria.ampsbb.bean.navigation.ui.nodes

import com.telsaria.ampsbb.bean.navigation.ui.InitiallyExpandedNode
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

abstract class BeanNavigationRootNode(project: Project, viewSettings: ViewSettings) :
    ProjectViewNode<String>(project, "", viewSettings), InitiallyExpandedNode {

    override fun update(presentation: PresentationData) {
        presentation.setPresentableText(value)
    }

    /**
     * Returning false keeps file-based lookups from ever matching a navigation root.
     */
    override fun contains(file: VirtualFile): Boolean = false

}
