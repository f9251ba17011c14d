/*
 * Creates a chart without the helm command line: it makes a subdirectory named after the chart
 * under the chosen directory and fills it from the "empty" file template. It then opens the result
 * through the same helper the command-line task uses.
 */
package com.telsaria.ampintellij.kubernetes.helm.create.templates

import com.telsaria.ampintellij.kubernetes.helm.cli.HelmCreateTask
import com.telsaria.ampintellij.kubernetes.helm.create.HelmChartViewModel
import com.telsaria.ampintellij.kubernetes.helm.create.HelmFileTemplateManager
import com.telsaria.ampintellij.kubernetes.helm.create.HelmTemplate
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager

class EmptyHelmTemplate : HelmTemplate.Simple() {

    override fun createChart(project: Project, viewModel: HelmChartViewModel) {
        val dir = viewModel.dir ?: return
        // A missing directory, or one that PSI cannot resolve, ends creation silently.
        val parentPsiDir = PsiManager.getInstance(project).findDirectory(dir) ?: return
        // PSI changes must run inside a write action.
        runWriteAction {
            val targetPsiDir = parentPsiDir.createSubdirectory(viewModel.name)
            HelmFileTemplateManager.getInstance(project).createFromTemplate("empty", targetPsiDir,
                    mapOf("chartName" to viewModel.name))
        }
        // This runs after the write action returns, so the chart files already exist when it opens
        // them.
        HelmCreateTask.openCreatedChart(project, viewModel.name, dir)
    }
}
