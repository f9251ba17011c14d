/*
 * Builds the Kubernetes structure-panel section, with one child node per Helm chart found through
 * the chart index. Chart directories are resolved to PSI and wrapped as chart objects. When the
 * section has a module, the charts are narrowed to that module. The resulting node list is cached
 * until the PSI changes.
 */
package com.telsaria.ampintellij.kubernetes.structurepanel

import com.telsaria.ampintellij.kubernetes.KubernetesBundle
import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.kubernetes.helm.HelmChartIndexUtils
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.telsaria.ampintellij.kubernetes.helm.psi.matchesModuleName
import com.telsaria.ampintellij.ui.structure.HStringSection
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker

class KubernetesSection(
    project: Project,
    val module: Module? = null
) : HStringSection(project, KubernetesBundle.message("structure.kubernetes"), KubernetesIcons.kubernetes) {
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        val manager = CachedValuesManager.getManager(project)
        // The cache is held on the module, or on the project for a project-wide section, and any
        // PSI modification in the project drops it.
        return manager.getCachedValue(module ?: project) {
            val nodes = createHelmChartNodes()
            CachedValueProvider.Result.create(nodes, PsiModificationTracker.MODIFICATION_COUNT)
        }
    }

    fun createHelmChartNodes(): List<HelmChartNode> {
        // Index entries whose directory no longer resolves, or that are not recognised as a chart,
        // are silently skipped.
        return HelmChartIndexUtils.getHelmCharts(project)
            .mapNotNull { PsiManager.getInstance(project).findDirectory(it) }
            .mapNotNull { HelmChartPsi.forDirectory(it) }
            // For a module section, only charts belonging to that module are shown
            .filter { module == null || it.matchesModuleName(module.name) }
            .map { HelmChartNode(project, it) }
    }
}
