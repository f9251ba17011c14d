/*
 * Offers chart creation through the helm command line: the template is available only when the
 * executor reports helm as installed, and creating a chart queues a HelmCreateTask for the chosen
 * name and directory.
 */
package com.telsaria.ampintellij.kubernetes.helm.create.templates

import com.telsaria.ampintellij.kubernetes.helm.cli.HelmCliExecutor
import com.telsaria.ampintellij.kubernetes.helm.cli.HelmCreateTask
import com.telsaria.ampintellij.kubernetes.helm.create.HelmChartViewModel
import com.telsaria.ampintellij.kubernetes.helm.create.HelmTemplate
import com.intellij.openapi.project.Project

class DefaultHelmTemplate : HelmTemplate.Simple() {
    override fun isAvailable(project: Project): Boolean {
        return HelmCliExecutor.getInstance().isHelmInstalled()
    }

    override fun createChart(project: Project, viewModel: HelmChartViewModel) {
        // Without a target directory, nothing is created and no task is queued.
        val dir = viewModel.dir ?: return
        HelmCreateTask(project, viewModel.name, dir).queue()
    }
}
