/*
 * Uninstalls the Helm releases deployed from the selected chart directory. `getReleases` scans the
 * releases of every cluster known to `KubernetesClustersService` and keeps those whose chart
 * directory matches the selected file. `update` and `actionPerformed` both call it, so the list is
 * rebuilt when the user clicks rather than cached from the last update.
 */
package com.telsaria.ampintellij.kubernetes.helm.actions

import com.telsaria.ampintellij.kubernetes.helm.view.resources.HelmReleaseWrapper
import com.telsaria.ampintellij.kubernetes.helm.view.resources.KubernetesClustersService
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.ui.popup.JBPopupFactory

class HelmChartUninstallAction : AnAction() {

    init {
        templatePresentation.text = "Uninstall"
        templatePresentation.icon = AllIcons.Actions.Suspend
    }

    override fun actionPerformed(e: AnActionEvent) {
        val releases = getReleases(e)
        // With several matching releases the user chooses one from a popup of per-release
        // uninstall actions.
        if (releases.size > 1) {
            val actions = releases.map { HelmUninstallAction(it) }
            val popup = JBPopupFactory.getInstance().createActionGroupPopup(
                "Uninstall",
                DefaultActionGroup(actions),
                e.dataContext,
                JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
                false,
                null
            )
            popup.showInBestPositionFor(e.dataContext)
        } else {
            // A single match is uninstalled without asking; an empty list does nothing.
            releases.firstOrNull()?.uninstall()
        }
    }

    override fun update(event: AnActionEvent) {
        // Hidden whenever no release was deployed from the selected file.
        event.presentation.isEnabledAndVisible = getReleases(event).isNotEmpty()
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    private fun getReleases(e: AnActionEvent): List<HelmReleaseWrapper> {
        val project = e.project ?: return emptyList()
        val virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return emptyList()
        return KubernetesClustersService.getInstance(project).clusters
            .flatMap { it.helmReleases }
            .filter { it.chartDir?.virtualFile == virtualFile }
    }
}
