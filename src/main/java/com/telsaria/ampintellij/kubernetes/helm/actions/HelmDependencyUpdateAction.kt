/*
 * Adds an action that runs a dependency update for the Helm chart that holds the current PSI file.
 * update shows the action only when a chart is found and it reports that its dependencies need
 * updating. actionPerformed looks up the chart again and does nothing if there is none.
 */
package com.telsaria.ampintellij.kubernetes.helm.actions

import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.psi.PsiFile

class HelmDependencyUpdateAction : AnAction() {

    init {
        with(templatePresentation) {
            text = "Update Helm dependencies"
            icon = AllIcons.Actions.BuildLoadChanges
        }
    }

    override fun actionPerformed(e: AnActionEvent) {
        val helmChart = getHelmChart(e) ?: return
        helmChart.executeDependencyUpdate()
    }

    override fun update(e: AnActionEvent) {
        val chart = getHelmChart(e)?.takeIf { it.isDependencyUpdateRequired() }
        e.presentation.isEnabledAndVisible = chart != null
    }

    private fun getHelmChart(e: AnActionEvent): HelmChartPsi? {
        val data = e.getData(CommonDataKeys.PSI_FILE) ?: return null
        return HelmChartPsi.containingFile(data)
    }

    /**
     * update runs on a background thread, so the chart lookup stays off the UI thread.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

}
