/*
 * Supplies palette items for the Helm designer: the palette appears only while a Chart.yaml is
 * being edited, and each item stands for a third-party service that has Helm chart support
 * entries. Choosing an item finds the chart containing the edited file and asks
 * HelmChartSupportManager to add that service to the chart's dependencies. Items are sorted by the
 * position of their category in the services manager's category titles.
 */
package com.telsaria.ampintellij.kubernetes.helm

import com.telsaria.ampdepl.ThirdPartyService
import com.telsaria.ampdepl.ThirdPartyServicesManager
import com.telsaria.ampdepl.toolwindow.palette.DeploymentPaletteProvider
import com.telsaria.ampintellij.kubernetes.helm.charts.HelmChartSupportManager
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class HelmChartDependenciesPaletteContributor : DeploymentPaletteProvider {

    override fun getDesignerKey(): String = "helmDesigner"

    override fun isPaletteAvailable(file: PsiFile, editor: Editor): Boolean {
        // True only for a YAML file whose virtual file is named exactly Chart.yaml.
        return file.isChartFile()
    }

    /**
     * Lists only services with at least one Helm chart support entry, ordered by the position of
     * their category.
     */
    override fun findItems(file: PsiFile, editor: Editor): List<Item> {
        return ThirdPartyServicesManager.getInstance()
                .getServicesList()
                .filter { HelmChartSupportManager.getInstance().getByService(it.id).isNotEmpty() }
                .map { HelmChartDependencyItem(it) }
                .sortedBy { it.categoryOrder }
    }

    internal class HelmChartDependencyItem(val service: ThirdPartyService) : Item(service.category.title, service.icon) {
        override fun getCaption(): String = service.title

        override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
            // Does nothing when no chart file is found for the file.
            val chartPsi = HelmChartPsi.containingFile(psiFile) ?: return
            HelmChartSupportManager.getInstance().addServiceToChartDependencies(project, service.id, chartPsi)
        }

        override fun getCategoryOrder(): Int {
                // The position is looked up in the current title list each time it is asked for,
                // so a category at index 2 sorts before one at index 5.
                val categoryIdx = ThirdPartyServicesManager.getInstance()
                        .getCategoriesTitles()
                        .indexOf(category)
                // Categories missing from categoriesTitles sort after all known ones.
                return if (categoryIdx < 0) Int.MAX_VALUE else categoryIdx
            }
    }

}
