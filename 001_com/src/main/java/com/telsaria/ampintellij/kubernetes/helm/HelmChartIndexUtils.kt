package com.telsaria.ampintellij.kubernetes.helm

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope

object HelmChartIndexUtils {

    fun getChartFiles(filter: GlobalSearchScope): List<VirtualFile> {
        // Matches only files named exactly Chart.yaml within the scope.
        return FilenameIndex.getVirtualFilesByName("Chart.yaml", filter).toList()
    }

    fun getHelmCharts(project: Project): List<VirtualFile> {
        return getHelmCharts(GlobalSearchScope.projectScope(project))
    }

    /**
     * One entry per Chart.yaml found, mapped to the directory that holds it.
     */
    fun getHelmCharts(filter: GlobalSearchScope): List<VirtualFile> {
        return getChartFiles(filter)
                .map { it.parent }
    }
}
