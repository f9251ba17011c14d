/*
 * Builds the structure-panel node for one Helm chart, including TgzHelmChartPsi charts, together
 * with its children. getChildrenImpl delegates to getNodes, which orders the children as Chart
 * file, subcharts, resources, then values files, and leaves out empty sections. update sets the
 * label, a location relative to parentLocation, the icon, and a yellow background for external
 * charts.
 */
package com.telsaria.ampintellij.kubernetes.structurepanel

import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.kubernetes.helm.isMainValuesFile
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.telsaria.ampintellij.kubernetes.helm.psi.TgzHelmChartPsi
import com.telsaria.ampintellij.ui.structure.HSection
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.io.NioPathUtil
import com.intellij.openapi.util.text.Strings
import com.intellij.openapi.vfs.toNioPathOrNull
import com.intellij.psi.PsiDirectory
import com.intellij.ui.FileColorManager
import java.nio.file.Path
import javax.swing.Icon

class HelmChartNode(
    project: Project,
    private val chart: HelmChartPsi,
    dir: PsiDirectory = chart.psiDir,
    private val parentLocation: Path? = ProjectUtil.guessProjectDir(project)?.toNioPath(),
    private val chartName: String? = null,
    private val external: Boolean = false,
    private val icon: Icon? = null,
) : HSection<PsiDirectory>(project, dir) {

    override fun getChildrenImpl() = getNodes()

    private fun getNodes(): List<AbstractTreeNode<*>> {
        // The resources and subcharts sections are built eagerly and kept only when they have
        // children, so an empty section never appears in the tree.
        val resourcesNode = ResourcesNode(project, chart, external).takeIf { it.children.isNotEmpty() }
        val subchartsNode = SubchartsNode(project, chart, external).takeIf { it.children.isNotEmpty() }
        // This is null when the chart has no Chart file PSI, and listOfNotNull then drops it.
        val chartFileNode = chart.chartFilePsi?.psiFile?.let { ChartFileNode(project, it) }

        val valuesFiles = chart.findAllValuesFiles()
            .sortedWith { f1, f2 ->
                val result = f2.isMainValuesFile().compareTo(f1.isMainValuesFile())
                if (result != 0) {
                    return@sortedWith result
                }

                // Ties are broken by a case-insensitive name comparison, so B.yaml comes before
                // c.yaml.
                Strings.compare(f1.name, f2.name, true)
            }
            .map {
                val file = value.virtualFile?.takeIf { vf -> vf.isInLocalFileSystem }
                val path = file?.toNioPathOrNull()
                ValuesFileNode(project, it, path)
            }

        return listOfNotNull(chartFileNode, subchartsNode, resourcesNode) + valuesFiles
    }

    override fun update(presentation: PresentationData) {
        presentation.presentableText = chartName ?: chart.name

        // For a packaged chart, the archive file supplies the location instead of the chart's own
        // virtual file.
        val file = when (chart) {
            is TgzHelmChartPsi -> chart.tgzVirtualFile
            else -> chart.virtualFile
        }

        // toNioPath is only valid for local files, so a non-local chart gets no location string.
        if (file.isInLocalFileSystem) {
            val chartPath = file.toNioPath()
            // The path is relative to parentLocation when one is known and absolute otherwise. For
            // example, project /p and chart /p/charts/app give charts/app.
            val locationPath = parentLocation?.relativize(chartPath) ?: chartPath

            // A chart sitting at parentLocation itself relativizes to an empty path, which becomes
            // null so that no location text is shown.
            presentation.locationString = NioPathUtil.toCanonicalPath(locationPath).ifBlank { null }
        }

        presentation.setIcon(icon ?: KubernetesIcons.Helm.helm)

        // External charts are tinted with the file color named Yellow, resolved through the
        // project's FileColorManager.
        if (external) {
            presentation.background = FileColorManager.getInstance(project).getColor(COLOR_YELLOW)
        }
    }

    companion object {
        private const val COLOR_YELLOW = "Yellow"
    }
}
