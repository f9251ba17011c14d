/*
 * Builds the first page of a wizard that generates a Helm chart for a Spring Boot module, and
 * fills the shared view model with defaults taken from the chosen module. Picking a module in the
 * top combo box calls selectSpringModule, which derives the name, image, port, workload kind,
 * probe paths and metrics settings from the module's dependencies and Spring properties. Every
 * other control is two-way bound to a view-model property, so the user can override those
 * defaults. The ingress checkbox decides which step comes next.
 */
package com.telsaria.ampsbb.kubernetes.helm.template

import com.telsaria.ampdepl.ui.bindValue
import com.telsaria.ampintellij.docker.util.ui.bindItem
import com.telsaria.ampintellij.docker.util.ui.dockerImageComboBox
import com.telsaria.ampintellij.kubernetes.helm.create.HelmChartDialogMainStep
import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampjpb.backend.props.SpringPropertiesConfiguration
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.docker.DockerSpringBundle
import com.telsaria.ampsbb.docker.util.ApplicationModuleComboBox
import com.telsaria.ampsbb.docker.util.applicationModulesComboBox
import com.telsaria.ampsbb.docker.util.rootModuleName
import com.telsaria.ampsbb.docker.util.suggestServiceName
import com.telsaria.ampsbb.inspector.impl.properties.actuators.ActuatorEndpointType
import com.telsaria.ampsbb.inspector.impl.properties.actuators.ActuatorService
import com.telsaria.ampsbb.model.dependency.hasDependency
import com.telsaria.ampsbb.structure.ModuleProvider.SpringBootModule
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel

class SpringBootHelmChartMainStep(
        project: Project,
        viewModel: SpringHelmChartViewModel
) : HelmChartDialogMainStep<SpringHelmChartViewModel>(project, viewModel) {

    /**
     * Last module whose defaults were applied. Re-selecting the same module does not overwrite the
     * user's edits.
     */
    private var selectedAppModule: SpringBootModule? = null
    private lateinit var appModuleCell: Cell<ApplicationModuleComboBox>

    override fun createComponent(): DialogPanel {
        return panel {
            row(DockerSpringBundle.title("dockerfile.field.application")) {
                // applyToComponent runs once while the panel is built, so the initially selected
                // module seeds the defaults before any change event fires.
                appModuleCell = applicationModulesComboBox(project)
                    .align(AlignX.FILL)
                    .onChanged { selectSpringModule(it.item) }
                    .applyToComponent { selectSpringModule(item) }
            }
            nameRow()
            dirRow()
            separator()
            // The string values bound here must match the values that detectWorkloadController
            // returns, or no radio button is selected after a module is picked.
            buttonsGroup {
                row(DockerSpringBundle.title("sb.helm.workload")) {
                    radioButton(DockerSpringBundle.message("sb.helm.workload.deployment"))
                            .bindValue(viewModel.workloadControllerProp, "Deployment")
                    radioButton(DockerSpringBundle.message("sb.helm.workload.statefulset"))
                            .bindValue(viewModel.workloadControllerProp, "StatefulSet")
                    radioButton(DockerSpringBundle.message("sb.helm.workload.daemonset"))
                            .bindValue(viewModel.workloadControllerProp, "DaemonSet")
                    contextHelp(DockerSpringBundle.message("sb.helm.workload.help"))
                }.layout(RowLayout.INDEPENDENT)
            }
            row(DockerSpringBundle.title("sb.helm.image")) {
                dockerImageComboBox(project)
                        .align(AlignX.FILL)
                        .bindItem(viewModel.imageProp)
            }
            group(DockerSpringBundle.message("sb.helm.probes")) {
                row(DockerSpringBundle.title("sb.helm.probes.readiness.path")) {
                    textField()
                        .align(AlignX.FILL)
                        .bindText(viewModel.readinessPathProp)
                }
                row(DockerSpringBundle.title("sb.helm.probes.liveness.path")) {
                    textField()
                        .align(AlignX.FILL)
                        .bindText(viewModel.livenessPathProp)
                }
            }.topGap(TopGap.SMALL).bottomGap(BottomGap.SMALL)
            group(DockerSpringBundle.message("sb.helm.network")) {
                row(DockerSpringBundle.title("sb.helm.port")) {
                    intTextField()
                            .align(AlignX.FILL)
                            .bindIntText(viewModel.serverPortProp)
                }
                row {
                    // This value also chooses the next wizard step in getNextStepId.
                    checkBox("Enable ingress traffic from outside the cluster")
                            .bindSelected(viewModel.ingressTrafficProp)
                }
            }
        }
    }

    /**
     * Compares the underlying modules, so two null selections also count as unchanged. When the
     * new selection is null, name and image are cleared, but port, probes and metrics keep their
     * earlier values.
     */
    private fun selectSpringModule(springBootModule: SpringBootModule?) {
        if (selectedAppModule?.module == springBootModule?.module) return
        selectedAppModule = springBootModule
        viewModel.appNameProp.set(selectedAppModule?.module?.let { it.rootModuleName() })
        val serviceName = springBootModule?.let { it.suggestServiceName() } ?: ""
        viewModel.nameProp.set(serviceName)
        viewModel.imageProp.set(serviceName)
        springBootModule?.module?.let { module ->
            viewModel.serverPortProp.set(SpringPropertiesConfiguration.findFirstIntProperty(module, "server.port") ?: 8080)
            viewModel.eurekaProp.set(module.isEureka())
            viewModel.workloadControllerProp.set(module.detectWorkloadController())
            val propertySource = PropertiesManager.getInstance(project).getDefaultPropertySource(module)
            val actuatorAdded = module.hasDependency(CandidateDependencies.Spring.actuator)
            // Health counts as exposed only when actuator is a dependency. If the module has no
            // default property source, exposure is assumed.
            val isExposedHealth = actuatorAdded && (propertySource?.let {
                ActuatorService.getInstance(project).isEndpointExposed("health", ActuatorEndpointType.web, it)
            } ?: true)

            // Is null without actuator. With actuator but no property source it is "actuator",
            // written without a leading slash.
            val actuatorBasePath = if (actuatorAdded) propertySource?.let {
                ActuatorService.getInstance(project).getBasePath(it)
            } ?: "actuator" else null
            val isPrometheusAvailable = actuatorAdded &&
                    module.hasDependency(CandidateDependencies.Micrometer.registryPrometheus)
            viewModel.prometheusEndpointAvailableProp.set(isPrometheusAvailable)
            viewModel.serviceMonitorProp.set(isPrometheusAvailable)
            // The base path loses any leading slash and gets exactly one added back. For example,
            // "actuator" and "/actuator" both give "/actuator/prometheus".
            viewModel.metricsPathProp.set(if (isPrometheusAvailable) "/${actuatorBasePath?.removePrefix("/")}/prometheus" else "")
            if (isExposedHealth) {
                // Unlike the metrics path, this base path is used as returned. The default
                // "/actuator" gives "/actuator/health/liveness".
                val basePath = propertySource?.let {
                    ActuatorService.getInstance(project).getBasePath(it)
                } ?: "/actuator"
                viewModel.livenessPathProp.set("$basePath/health/liveness")
                viewModel.readinessPathProp.set("$basePath/health/readiness")
            } else {
                // With no exposed health endpoint, both probes target the root path.
                viewModel.livenessPathProp.set("/")
                viewModel.readinessPathProp.set("/")
            }
        }
    }

    /**
     * A Eureka server dependency maps to StatefulSet. Anything else maps to Deployment.
     */
    private fun Module.detectWorkloadController(): String {
        val hasEurekaStarter = isEureka()
        if (hasEurekaStarter) return "StatefulSet"
        return "Deployment"
    }

    private fun Module.isEureka(): Boolean {
        return this.hasDependency(CandidateDependencies.Spring.Cloud.eurekaServer)
    }

    /**
     * Skips the ingress step when ingress traffic is off. The monitoring step's getPreviousStepId
     * mirrors this choice.
     */
    override fun getNextStepId(): String {
        return if (viewModel.ingressTrafficProp.get()) {
            SpringBootHelmChartIngressStep.ID
        } else {
            SpringBootHelmChartMonitoringStep.ID
        }
    }
}
