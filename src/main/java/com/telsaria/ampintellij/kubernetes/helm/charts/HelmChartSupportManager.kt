/*
 * Finds Helm chart support entries registered as extensions and adds a chosen service's chart as a
 * dependency of an existing chart. Every query reads the extension list again, then filters or
 * groups it by service id, chart name or repository alias. Adding a dependency runs a
 * configuration dialog first. It then edits the chart file and the values file in one write
 * command, and only after that runs the dependency update.
 */
package com.telsaria.ampintellij.kubernetes.helm.charts

import com.telsaria.ampdepl.ThirdPartyServicesManager
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.APP)
class HelmChartSupportManager {

    fun getHelmCharts(): List<HelmChartSupport> {
        return HelmChartSupport.EP_NAME.extensionList
    }

    fun getHelmChartsByService(): Map<String, List<HelmChartSupport>> {
        // Groups keep the extension list's order, and a service id with no charts gets no key.
        return getHelmCharts().groupBy { it.info.serviceId }
    }

    fun getSupportedServices(): List<String> {
        return getHelmCharts().map { it.info.serviceId }.distinct()
    }

    fun getByService(serviceId: String): List<HelmChartSupport> {
        return getHelmCharts().filter { it.info.serviceId == serviceId }
    }

    fun findByChartNameAndRepository(name: String, repository: String): HelmChartSupport? {
        // Returns the first match, and the repository can be any of the aliases, not only the
        // first one.
        return getHelmCharts().find { it.info.name == name
                && repository in it.info.repositoryAliases }
    }

    fun findForChart(chart: HelmChartPsi): HelmChartSupport? {
        return getHelmCharts().find { it.matches(chart) }
    }

    fun addServiceToChartDependencies(project: Project, serviceId: String, chart: HelmChartPsi) {
        val service = ThirdPartyServicesManager.getInstance().getService(serviceId)
        // Returns without showing the dialog when no chart supports the service.
        val serviceCharts = getByService(serviceId).takeIf { it.isNotEmpty() } ?: return
        val dialog = HelmChartConfigurationDialog(project, chart, service, serviceCharts)
        if (dialog.showAndGet()) {
            val chartName = dialog.name
            // A missing version or chart file ends the method before any write, so nothing is
            // edited.
            val chartVersion = dialog.version ?: return
            val chartFile = chart.chartFilePsi ?: return
            val valuesFile = chart.getOrCreateValuesFile()
            // Both files are passed so that one write command covers the edits to each of them.
            WriteCommandAction.writeCommandAction(project, chartFile.psiFile, valuesFile).run<Throwable> {
                chartFile.addDependency {
                    name = dialog.chart.info.name
                    version = chartVersion
                    repository = dialog.chart.info.repositoryAliases[0]
                    // An alias is only needed when the chosen name differs from the chart's own name
                    alias = if (chartName != dialog.chart.info.name) chartName else null
                    // The condition uses the chosen name, which matches the values key set below;
                    // for example, the name redis gives redis.enabled.
                    condition = "$chartName.enabled"
                }
                with(StudioYamlPsiUtil) {
                    valuesFile.createOrUpdateRootMapping {
                        setChildMapping(chartName) {
                            setOrDelete("enabled", true)
                            dialog.selectedConfigurable?.updateValues(this, chartName)
                        }
                    }
                }
            }
            // Runs only after the write command has finished editing the chart and values files.
            chart.executeDependencyUpdate()
        }
    }

    companion object {
        fun getInstance() = ApplicationManager.getApplication().service<HelmChartSupportManager>()
    }

}
