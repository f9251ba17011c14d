/*
 * Runs a Helm deploy configuration as a "helm upgrade -i" command. execute resolves the chart
 * option from the project directory; if it points to a chart directory, helm runs inside that
 * directory with chart "." and otherwise the option is passed unchanged while helm runs in the
 * project directory. Arguments are added from the options in a fixed order and passed to
 * HelmCliExecutor. After a successful exit, when both kubeconfig and context are set, the matching
 * cluster node in the Helm service view is refreshed on a child coroutine scope.
 */
package com.telsaria.ampintellij.kubernetes.helm.run

import com.telsaria.ampintellij.kubernetes.KubernetesMainCoroutineScopeHolder
import com.telsaria.ampintellij.kubernetes.helm.cli.HelmCliExecutor
import com.telsaria.ampintellij.kubernetes.helm.isHelmChartDirectory
import com.telsaria.ampintellij.kubernetes.helm.view.HelmServiceViewContributor
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.openapi.project.guessProjectDir
import kotlinx.coroutines.launch
import kotlin.io.path.absolutePathString

internal class HelmState(val options: HelmDeployConfigurationOptions, val environment: ExecutionEnvironment) : RunProfileState {

    override fun execute(executor: Executor?, runner: ProgramRunner<*>): ExecutionResult? {
        val project = environment.project

        val chart = options.chart
            ?.let { project.guessProjectDir()?.findFileByRelativePath(it) }
            ?.takeIf { it.isHelmChartDirectory() }

        val context = options.context
        val kubeconfigPath = options.kubeconfigPath
        val namespace = options.namespace

        // A missing release name, or a missing chart option when no chart directory was resolved,
        // ends with null before any command is started.
        val releaseName = options.releaseName ?: return null
        // Example: "./charts/app" resolving to a chart directory gives workDir charts/app and
        // chart argument "."; a value that does not resolve is passed as the chart argument
        // unchanged.
        val chartString = if (chart != null) "." else options.chart ?: return null

        val workDir = chart ?: project.guessProjectDir() ?: return null

        val args = ArrayList<String>()
        args.add("upgrade")
        args.add("-i")
        args.add(releaseName)
        args.add(chartString)
        if (namespace != null) {
            args.add("-n")
            args.add(namespace)
        }
        args.add("--dependency-update")
        if (options.createNamespace) {
            // --create-namespace requires Helm 3.2.0 or newer
            val helmVersion = HelmCliExecutor.getInstance().getHelmVersion()
            // If the Helm version cannot be determined (null), the flag is left out.
            if (helmVersion?.isGreaterOrEqualThan(3, 2, 0) == true) {
                args.add("--create-namespace")
            }
        }
        options.valuesFiles.forEach {
            args.add("--values")
            args.add(it)
        }
        options.values.forEach { (key, value) ->
            args.add("--set")
            // Example: key "replicas" with value "2" adds "--set" followed by "replicas=2".
            args.add("$key=$value")
        }
        if (options.wait) {
            args.add("--wait")
            args.add("--timeout")
            // waitTimeout is a number of seconds; for example, 300 becomes "--timeout 300s".
            args.add("${options.waitTimeout}s")
        }
        if (options.renderSubchartNotes) {
            args.add("--render-subchart-notes")
        }

        // Null or blank kubeconfig and context values add no flags.
        if (!kubeconfigPath.isNullOrBlank()) {
            args.add("--kubeconfig")
            args.add(kubeconfigPath)
        }
        if (!context.isNullOrBlank()) {
            args.add("--kube-context")
            args.add(context)
        }
        HelmCliExecutor.getInstance().executeWithConsole(project, "Helm Update", true, workDir.toNioPath().absolutePathString(), args.toTypedArray()) {
            // This check only tests for null, so blank values still lead to a cluster node lookup;
            // an unset namespace selects the release in "default".
            if (it.exitCode == 0 && kubeconfigPath != null && context != null) {
                val clusterNode = HelmServiceViewContributor.getInstance()?.findClusterNode(environment.project, kubeconfigPath, context)
                KubernetesMainCoroutineScopeHolder.createChildScope().launch {
                    clusterNode?.refreshAndSelectRelease(releaseName, namespace ?: "default")
                }
            }
        }
        // Null is returned even after the command has been started, so the runner never receives
        // an ExecutionResult.
        return null
    }
}
