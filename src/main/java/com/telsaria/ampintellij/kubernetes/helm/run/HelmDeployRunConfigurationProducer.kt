/*
 * Creates and recognizes Helm deploy run configurations from the file or directory selected in the
 * IDE. getChart turns the selected virtual file into a chart PSI, either through the PSI of a
 * chart file or directly from a chart directory. setupConfigurationFromContext fills the release
 * name, the chart path and the configuration name from that chart's virtual file.
 * isConfigurationFromContext resolves the stored chart path from the project directory and
 * compares it with the context's chart. On first run an editor dialog with a "Deploy" button
 * opens, and the run starts only if it is accepted.
 */
package com.telsaria.ampintellij.kubernetes.helm.run

import com.telsaria.ampintellij.kubernetes.helm.isChartFile
import com.telsaria.ampintellij.kubernetes.helm.isHelmChartDirectory
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.actions.ConfigurationFromContext
import com.intellij.execution.actions.LazyRunConfigurationProducer
import com.intellij.execution.impl.SingleConfigurationConfigurable
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.options.ex.SingleConfigurableEditor
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.io.toCanonicalPath
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.openapi.vfs.toNioPathOrNull
import com.intellij.openapi.project.guessProjectDir
import com.intellij.psi.PsiElement

class HelmDeployRunConfigurationProducer : LazyRunConfigurationProducer<HelmDeployRunConfiguration>() {

    override fun getConfigurationFactory(): HelmDeployConfigurationFactory = HelmConfigurationType.getInstance().factory

    override fun setupConfigurationFromContext(
        configuration: HelmDeployRunConfiguration,
        context: ConfigurationContext,
        sourceElement: Ref<PsiElement>
    ): Boolean {
        val chart = getChart(context) ?: return false

        val virtualFile = chart.virtualFile
        val virtualFilePath = virtualFile.toNioPathOrNull() ?: return false

        // The release name and the configuration name both use the name of the chart's virtual
        // file.
        configuration.options.releaseName = virtualFile.name

        // The path is made relative to the guessed project directory; if there is no project
        // directory or no NIO path, the absolute virtual file path is used instead.
        val relativePath = context.project
            .guessProjectDir()
            ?.toNioPathOrNull()
            ?.relativize(virtualFilePath)
            ?.toCanonicalPath()
            ?: virtualFile.path
        // Example: a chart at <project>/charts/app gives "charts/app", which is stored as
        // "./charts/app"; an empty path, where the chart is the project directory itself, stays
        // empty; a path already starting with "." such as "../other" is kept unchanged.
        configuration.options.chart =
            if (relativePath.isEmpty()) "" else if (!relativePath.startsWith(".")) "./$relativePath" else relativePath

        configuration.name = virtualFile.name
        return true
    }

    override fun isConfigurationFromContext(configuration: HelmDeployRunConfiguration, context: ConfigurationContext): Boolean {
        val chart = configuration.options.chart ?: return false
        val chartDir = getChart(context)?.virtualFile ?: return false
        // Matches only when the stored chart path, resolved from the project directory, is the
        // same virtual file as the chart in the current context.
        return context.project.guessProjectDir()?.findFileByRelativePath(chart) == chartDir
    }

    override fun onFirstRun(configuration: ConfigurationFromContext, context: ConfigurationContext, startRunnable: Runnable) {
        val settings = configuration.configurationSettings
        val configurable = SingleConfigurationConfigurable.editSettings(settings, null)
        // The dialog is IDE-modal; if it is cancelled, startRunnable is never called, so nothing
        // runs.
        val dialog = object : SingleConfigurableEditor(context.project, configurable, null, DialogWrapper.IdeModalityType.IDE) {
            init {
                setOKButtonText("Deploy")
            }
        }
        if (dialog.showAndGet()) {
            startRunnable.run()
        }
    }

    private fun getChart(context: ConfigurationContext): HelmChartPsi? {
        // Returns null when nothing is selected or when the selection is neither a chart file nor
        // a chart directory.
        val virtualFile = CommonDataKeys.VIRTUAL_FILE.getData(context.dataContext) ?: return null
        return when {
            virtualFile.isChartFile() -> {
                val psiFile = virtualFile.findPsiFile(context.project) ?: return null
                HelmChartPsi.containingFile(psiFile)
            }
            virtualFile.isHelmChartDirectory() -> HelmChartPsi.forDirectory(context.project, virtualFile)
            else -> null
        }
    }
}
