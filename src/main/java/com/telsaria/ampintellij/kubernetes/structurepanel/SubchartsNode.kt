/*
 * Builds the subcharts section under a Helm chart in the structure panel, with one HelmChartNode
 * child for each subchart the chart reports. getChildrenImpl reads the subchartNodes getter
 * through a cached value keyed on the chart's subcharts directory, and a chart with no such
 * directory gets no children. Each child is marked external when this section is external or when
 * the subchart itself is. An external section is also drawn on the yellow file colour.
 */
package com.telsaria.ampintellij.kubernetes.structurepanel

import com.telsaria.ampdepl.ThirdPartyServicesManager
import com.telsaria.ampintellij.kubernetes.KubernetesBundle
import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.telsaria.ampintellij.ui.structure.HStringSection
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.toNioPathOrNull
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.ui.FileColorManager

class SubchartsNode(
    project: Project,
    val chart: HelmChartPsi,
    val external: Boolean
) : HStringSection(project, KubernetesBundle.message("structure.kubernetes.helm.subcharts"), KubernetesIcons.Helm.helm) {
    // Subchart nodes are cached on the subcharts directory and rebuilt when it changes
    override fun getChildrenImpl() =
        chart.subchartsDir?.let { subchartsDir ->
            CachedValuesManager.getManager(project).getCachedValue(subchartsDir) {
                // The getter runs only inside this provider, so findAllSubcharts is not repeated
                // on every tree refresh while the cached list is still valid.
                CachedValueProvider.Result.create(subchartNodes, subchartsDir)
            }
        } ?: emptyList()

    private val subchartNodes: List<AbstractTreeNode<*>> get() {
        return chart
            .findAllSubcharts()
            .map {
                // parentLocation is set only when the subcharts directory is on the local file
                // system, and is null otherwise. The icon comes from the dependency's chart
                // support, or from the chart's own support when that is null. It is then looked up
                // as a service by serviceId, and a null at any step leaves the node with no icon.
                HelmChartNode(
                    project,
                    it.chart,
                    parentLocation = chart.subchartsDir?.virtualFile
                        ?.takeIf { file -> file.isInLocalFileSystem }?.toNioPathOrNull(),
                    chartName = it.dependency?.actualName,
                    external = external || it.external,
                    icon = (it.dependency?.resolveHelmChartSupport() ?: it.chart.resolveHelmChartSupport())
                        ?.let { support -> ThirdPartyServicesManager.getInstance().getService(support.info.serviceId) }
                        ?.icon
                )
            }
    }

    override fun update(presentation: PresentationData) {
        super.update(presentation)

        // The background is changed only for external sections; other sections keep whatever
        // super.update set.
        if (external) {
            presentation.background = FileColorManager.getInstance(project).getColor("Yellow")
        }
    }
}
