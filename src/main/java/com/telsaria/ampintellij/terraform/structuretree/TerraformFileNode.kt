/*
 * Shows a Terraform file in the structure tree as a standard PSI file node, using default view
 * settings, with the project's yellow file color as background when marked external.
 */
package com.telsaria.ampintellij.terraform.structuretree

import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.PsiFileNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.ui.FileColorManager

class TerraformFileNode(
    project: Project,
    psiFile: PsiFile,
    private val external: Boolean
) : PsiFileNode(project, psiFile, ViewSettings.DEFAULT) {

    override fun updateImpl(data: PresentationData) {
        super.updateImpl(data)
        if (external) {
            data.background = FileColorManager.getInstance(project).getColor("Yellow")
        }
    }
}
