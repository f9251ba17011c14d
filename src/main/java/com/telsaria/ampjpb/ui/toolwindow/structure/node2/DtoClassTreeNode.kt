/*
 * Tree node for a DTO class that keeps ClassTreeNode's behaviour but shows the name from
 * getDtoPresentationClassName as its text.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampjpb.util.getDtoPresentationClassName
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.ClassTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass

class DtoClassTreeNode(
    project: Project,
    value: PsiClass
) : ClassTreeNode(project, value, ViewSettings.DEFAULT) {
    override fun updateImpl(data: PresentationData) {
        // A null or non-PsiClass value leaves the presentation unchanged.
        val aClass = value as? PsiClass ?: return
        data.presentableText = getDtoPresentationClassName(aClass)
    }
}
