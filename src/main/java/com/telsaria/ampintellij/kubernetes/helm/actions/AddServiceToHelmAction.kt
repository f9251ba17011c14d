/*
 * One popup entry that adds a single third-party service to a Helm chart's dependencies, shown
 * with the service's title and icon. On click it first checks
 * `SubscriptionUtils.noNeedToShowDialog`, then resolves the chart PSI for the stored directory and
 * passes the service id to `HelmChartSupportManager`.
 */
package com.telsaria.ampintellij.kubernetes.helm.actions

import com.telsaria.ampdepl.ThirdPartyService
import com.telsaria.ampintellij.kubernetes.helm.charts.HelmChartSupportManager
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.telsaria.ampintellij.licensing.su.SubscriptionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.vfs.VirtualFile

class AddServiceToHelmAction(
    private val chartDir: VirtualFile,
    private val service: ThirdPartyService,
    private val insertToCaret: Boolean = false
) : AnAction() {
    init {
        templatePresentation.text = service.title
        templatePresentation.icon = service.icon
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // Nothing is added unless the subscription check returns true.
        if (SubscriptionUtils.noNeedToShowDialog(project)) {
            // Returns silently if no chart PSI can be built for the directory.
            val chart = HelmChartPsi.forDirectory(project, chartDir) ?: return
            HelmChartSupportManager.getInstance().addServiceToChartDependencies(
                project,
                service.id,
                chart
            )
        }
    }
}
