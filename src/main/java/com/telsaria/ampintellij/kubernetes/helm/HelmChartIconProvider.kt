/*
 * Supplies Helm icons in the project view for chart roots, their templates and charts folders,
 * Chart.yaml, and values files.
 */
package com.telsaria.ampintellij.kubernetes.helm

import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.intellij.ide.IconProvider
import com.intellij.psi.PsiElement
import javax.swing.Icon

class HelmChartIconProvider : IconProvider() {
    override fun getIcon(element: PsiElement, flags: Int): Icon? {
        // The first matching branch wins, so a chart root gets the Helm icon before other checks
        // run; null leaves the element to other icon providers.
        return when {
            element.isHelmChartDirectory() -> KubernetesIcons.Helm.helm
            element.isHelmTemplatesDirectory() || element.isHelmChartsDirectory() -> KubernetesIcons.Helm.directory
            element.isChartFile() -> KubernetesIcons.Helm.chart
            element.isValuesFile() -> KubernetesIcons.Helm.values
            else -> null
        }
    }
}
