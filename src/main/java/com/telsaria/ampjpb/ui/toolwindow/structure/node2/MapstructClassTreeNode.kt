/*
 * Tree node for a MapStruct mapper class that keeps the standard ClassTreeNode presentation but
 * swaps in its own icon.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.ClassTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass

class MapstructClassTreeNode(project: Project, value: PsiClass) : ClassTreeNode(project, value, ViewSettings.DEFAULT) {
    override fun updateImpl(data: PresentationData) {
        super.updateImpl(data)
        // The icon is set after the superclass update so that it replaces the default class icon.
        data.icon = AllIcons.Graph.NodeSelectionMode
    }
}
