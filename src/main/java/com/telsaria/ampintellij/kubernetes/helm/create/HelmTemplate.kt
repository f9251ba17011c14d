/*
 * Runs the Helm chart creation flow: create() builds a view model, opens a dialog over it, and
 * calls createChart with that same view model only if the user confirms. Subclasses supply these
 * three steps. Simple fills in the first two with a view model holding just the target directory
 * and a single main-step dialog, so its subclasses implement only createChart.
 */
package com.telsaria.ampintellij.kubernetes.helm.create

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

abstract class HelmTemplate<VM : HelmChartViewModel> {

    open fun isAvailable(project: Project): Boolean = true

    fun create(project: Project, template: HelmTemplateEPBean, directory: VirtualFile?) {
        val viewModel = createViewModel(project, template, directory)

        val dialog = createDialog(project, viewModel)

        // showAndGet blocks until the dialog closes and returns true only on OK, so cancelling
        // skips chart creation entirely.
        if (dialog.showAndGet()) {
            createChart(project, viewModel)
        }
    }

    abstract fun createViewModel(project: Project, template: HelmTemplateEPBean, directory: VirtualFile?): VM

    abstract fun createDialog(project: Project, viewModel: VM): HelmChartCreateDialog

    abstract fun createChart(project: Project, viewModel: VM)

    abstract class Simple : HelmTemplate<HelmChartViewModel>() {
        override fun createViewModel(
            project: Project,
            template: HelmTemplateEPBean,
            directory: VirtualFile?
        ): HelmChartViewModel {
            return HelmChartViewModel(directory)
        }

        override fun createDialog(project: Project, viewModel: HelmChartViewModel): HelmChartCreateDialog {
            return HelmChartCreateDialog(project, listOf(
                HelmChartDialogMainStep(project, viewModel)
            ))
        }
    }
}
