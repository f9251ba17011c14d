/*
 * Method node that keeps the platform's own presentation and then lets PresentationDataConfigurer
 * set its location string from the node's view settings and method.
 */
package com.telsaria.ampsbb.structure

import com.telsaria.ampintellij.ui.structure.ActionFilterHolder
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.PsiMethodNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiMethod

open class SpringTreePsiMethodNode(
    project: Project?,
    value: PsiMethod,
    viewSettings: ViewSettings
) : PsiMethodNode(project, value, viewSettings),
    ActionFilterHolder.AlwaysDeny {
    override fun updateImpl(data: PresentationData) {
        // The base presentation is built first so the location string set next is not overwritten
        // by it.
        super.updateImpl(data)
        PresentationDataConfigurer.configureLocationString(data, settings, value)
    }
}
