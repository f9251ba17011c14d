/*
 * Builds a Spring Boot Helm chart from a three-step wizard. createViewModel makes one view model,
 * and createDialog passes that same instance to the main, ingress and monitoring steps, so every
 * edit lands in one place. createChart then reads the model back to fill the template variables,
 * leave out the files of disabled features and rename the workload manifest. The chart is written
 * inside a write action and opened only after that action ends.
 */
package com.telsaria.ampsbb.kubernetes.helm.template

import com.telsaria.ampdepl.ui.components.AbstractDeploymentWizardStep
import com.telsaria.ampintellij.kubernetes.helm.cli.HelmCreateTask
import com.telsaria.ampintellij.kubernetes.helm.create.HelmChartCreateDialog
import com.telsaria.ampintellij.kubernetes.helm.create.HelmFileTemplateManager
import com.telsaria.ampintellij.kubernetes.helm.create.HelmTemplate
import com.telsaria.ampintellij.kubernetes.helm.create.HelmTemplateEPBean
import com.telsaria.ampintellij.util.doubleQuoted
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager

class SpringBootHelmTemplate : HelmTemplate<SpringHelmChartViewModel>() {
    override fun createViewModel(project: Project, template: HelmTemplateEPBean, directory: VirtualFile?): SpringHelmChartViewModel =
            SpringHelmChartViewModel(directory)

    override fun createDialog(project: Project, viewModel: SpringHelmChartViewModel): HelmChartCreateDialog =
            HelmChartCreateDialog(project, listOf<AbstractDeploymentWizardStep>(
                    SpringBootHelmChartMainStep(project, viewModel),
                    SpringBootHelmChartIngressStep(project, viewModel),
                    SpringBootHelmChartMonitoringStep(project, viewModel)
            ))

    override fun createChart(project: Project, viewModel: SpringHelmChartViewModel) {
        // Returns without creating anything when no target directory is set or when PSI cannot
        // resolve it to a directory.
        val dir = viewModel.dir ?: return
        val parentPsiDir = PsiManager.getInstance(project).findDirectory(dir) ?: return
        // A null app name falls back to the chart name, so both values are the same unless the
        // user sets one.
        val appName = viewModel.appNameProp.get() ?: viewModel.name
        runWriteAction {
            val targetPsiDir = parentPsiDir.createSubdirectory(viewModel.name)
            val manager = HelmFileTemplateManager.getInstance(project)
            // Fills the "springboot" template with these variables; the last argument lists
            // template paths that are left out of the new chart.
            manager.createFromTemplate("springboot", targetPsiDir, buildMap {
                put("chartName", viewModel.name)
                put("appName", appName)
                put("appVersion", null)
                put("workloadController", viewModel.workloadControllerProp.get())
                // The image is split at its last colon: for "repo/app:1.2" the repository is
                // "repo/app" and the tag is "1.2", which is quoted so YAML keeps it a string.
                put("imageRepository", viewModel.imageProp.get().substringBeforeLast(':'))
                put("imageTag", viewModel.imageProp.get().substringAfterLast(':', "").doubleQuoted)
                // Ingress and Gateway API are switched on by the same traffic flag and chosen by
                // routing type, so at most one of them is enabled.
                put("ingressEnabled", viewModel.ingressTrafficProp.get() &&
                        viewModel.routingProp.get() == SpringHelmChartViewModel.RoutingType.INGRESS)
                put("ingressClassName", viewModel.ingressClassProp.get().doubleQuoted)
                put("ingressHost", viewModel.ingressHostProp.get())
                put("ingressPath", viewModel.ingressPathProp.get())
                val gatewayApiEnabled = viewModel.ingressTrafficProp.get() &&
                        viewModel.routingProp.get() == SpringHelmChartViewModel.RoutingType.GATEWAY
                put("gatewayApiEnabled", gatewayApiEnabled)
                // A Gateway resource is rendered only when Gateway API routing is active and the
                // user asked to create one.
                put("gatewayEnabled", gatewayApiEnabled && viewModel.createGatewayProp.get())
                put("gatewayClassName", viewModel.gatewayClassProp.get().doubleQuoted)
                put("gatewayEnableHttps", viewModel.gatewayHttpsProp.get())
                put("gatewayTlsSecret", viewModel.gatewayTlsSecretProp.get().doubleQuoted)
                // A created Gateway is the chart's own, so the route gateway is left empty; an
                // existing one is named by the user.
                val routeGateway = if (viewModel.createGatewayProp.get()) {
                    ""
                } else viewModel.httpRouteGatewayProp.get()
                // A created Gateway's listener is named after the HTTPS setting, so the route
                // attaches to "https" or "http" on it; otherwise the user's listener name is used.
                val routeListener = if (viewModel.createGatewayProp.get()) {
                    if (viewModel.gatewayHttpsProp.get()) "https" else "http"
                } else {
                    viewModel.httpRouteListenerProp.get()
                }
                put("routeGateway", routeGateway.doubleQuoted)
                put("routeListener", routeListener.doubleQuoted)
                // Redirecting HTTP is possible only when HTTPS is on, whatever the redirect
                // checkbox says.
                put("routeHttpRedirect",
                        viewModel.gatewayHttpsProp.get() && viewModel.httpRouteRedirectProp.get())
                put("routeHttpRedirectListener", viewModel.httpRouteRedirectListenerProp.get())
                // The route reuses the ingress host and path, so both routing types share one host
                // and path setting.
                put("routeHost", viewModel.ingressHostProp.get())
                put("routePath", viewModel.ingressPathProp.get())
                put("livenessPath", viewModel.livenessPathProp.get())
                put("readinessPath", viewModel.readinessPathProp.get())
                put("serverPort", viewModel.serverPortProp.get())
                put("eureka", viewModel.eurekaProp.get())
                put("metricsEnabled", viewModel.serviceMonitorProp.get())
                put("metricsPath", viewModel.metricsPathProp.get())
                put("fluentbitParser", viewModel.fluentbitParserProp.get())
            }, listOfNotNull(
                    "grafana".takeUnless { viewModel.grafanaDashboardsProp.get() },
                    "templates/eureka-cm.yaml.ft".takeUnless { viewModel.eurekaProp.get() },
                    "templates/svc-headless.yaml.ft"
                        .takeUnless { viewModel.workloadControllerProp.get() == "StatefulSet" }
            ))
            // Runs after the files exist; the generic workload.yaml is renamed after the
            // controller, and an unknown controller keeps the generic name.
            val workloadFileName = getWorkloadFileName(viewModel.workloadControllerProp.get())
            if (workloadFileName != null) {
                targetPsiDir.findSubdirectory("templates")?.findFile("workload.yaml")?.virtualFile
                        ?.rename(this, workloadFileName)
            }
        }
        // Runs outside the write action, once the chart directory is complete.
        HelmCreateTask.openCreatedChart(project, viewModel.name, dir)
    }

    private fun getWorkloadFileName(type: String): String? = when (type) {
        "Deployment" -> "deployment.yaml"
        "StatefulSet" -> "statefulset.yaml"
        "DaemonSet" -> "daemonset.yaml"
        else -> null
    }
}
