/*
 * Recognizes Helm chart layout from names and structure: a chart root is a directory holding a
 * regular file named Chart.yaml, and templates or charts folders count only directly beneath one.
 * Chart discovery queries the filename index and maps each Chart.yaml to its parent. PsiElement
 * variants unwrap to the VirtualFile checks, while values-file questions go to the project's
 * HelmValuesService.
 */
package com.telsaria.ampintellij.kubernetes.helm

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.isFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiUtilCore
import org.jetbrains.yaml.psi.YAMLFile

object HelmChartIndexUtils {

    fun getChartFiles(filter: GlobalSearchScope): List<VirtualFile> {
        // Each Chart.yaml found in the scope becomes one entry; a scope without any yields an
        // empty list.
        return FilenameIndex.getVirtualFilesByName("Chart.yaml", filter).toList()
    }

    fun getHelmCharts(project: Project): List<VirtualFile> {
        return getHelmCharts(GlobalSearchScope.projectScope(project))
    }

    /**
     * Each chart is represented by its root directory, e.g. /repo/app/Chart.yaml gives /repo/app.
     */
    fun getHelmCharts(filter: GlobalSearchScope): List<VirtualFile> {
        return getChartFiles(filter)
                .map { it.parent }
    }
}

fun VirtualFile.isChartFile(): Boolean {
    return isFile && name == "Chart.yaml"
}

fun PsiElement.isChartFile(): Boolean {
    if (this is YAMLFile && virtualFile.isChartFile()) {
        return true
    }
    return false
}

fun VirtualFile.isHelmChartDirectory(): Boolean {
    if (isValid) {
        val chartYamlFile = findChild("Chart.yaml")
        // The child must be a regular file, so a directory named Chart.yaml does not mark its
        // parent as a chart.
        if (chartYamlFile != null && chartYamlFile.isChartFile()) {
            return true
        }
    }
    return false
}

fun VirtualFile.isHelmTemplatesDirectory(): Boolean {
    // A templates folder nested deeper than directly under the chart root is rejected.
    if (isDirectory && name == "templates" && parent?.isHelmChartDirectory() == true) {
        return true
    }
    return false
}

fun PsiElement.isHelmTemplatesDirectory(): Boolean {
    if (this is PsiDirectory && virtualFile.isHelmTemplatesDirectory()) {
        return true
    }
    return false
}

fun VirtualFile.isHelmTemplateFile(): Boolean {
    // Finds the nearest enclosing folder named templates, then requires it to sit directly in a
    // chart, e.g. app/templates/sub/deploy.yaml matches when app holds Chart.yaml.
    val parentDir = VfsUtilCore.findContainingDirectory(this, "templates")
    return parentDir != null && parentDir.isHelmTemplatesDirectory()
}

fun PsiFile.isHelmTemplateFile(): Boolean {
    return PsiUtilCore.getVirtualFile(this)?.isHelmTemplateFile() ?: false
}

fun PsiElement.isHelmChartDirectory(): Boolean {
    if (this is PsiDirectory && virtualFile.isHelmChartDirectory()) {
        return true
    }
    return false
}

fun VirtualFile.isHelmChartsDirectory(): Boolean {
    if (isDirectory && name == "charts" && parent?.isHelmChartDirectory() == true) {
        return true
    }
    return false
}

fun PsiElement.isHelmChartsDirectory(): Boolean {
    if (this is PsiDirectory && virtualFile.isHelmChartsDirectory()) {
        return true
    }
    return false
}

fun VirtualFile.isMainValuesFile(project: Project): Boolean {
    return HelmValuesService.getInstance(project).isMainValuesFile(this)
}

fun VirtualFile.isAdditionalValuesFile(project: Project): Boolean {
    return HelmValuesService.getInstance(project).isAdditionalValuesFile(this)
}

fun VirtualFile.isValuesFile(project: Project): Boolean {
    return isMainValuesFile(project) || isAdditionalValuesFile(project)
}

/**
 * Recurses upward until a chart root or the top; the chart root itself also returns true.
 */
fun VirtualFile.isInsideHelmChart(): Boolean {
    return if (isHelmChartDirectory())
        true
    else
        parent?.isInsideHelmChart() ?: false
}

/**
 * Stops at the first match, so inside charts/ subcharts this returns the innermost chart root.
 */
fun VirtualFile.chartDirectory(): VirtualFile? {
    return if (isHelmChartDirectory())
        this
    else
        parent?.chartDirectory()
}

fun PsiElement.isValuesFile(): Boolean {
    if (this is YAMLFile && virtualFile.isValuesFile(project)) {
        return true
    }
    return false
}

fun PsiElement.isMainValuesFile(): Boolean {
    if (this is YAMLFile && virtualFile.isMainValuesFile(project)) {
        return true
    }
    return false
}
