/*
 * Builds the last wizard page, for ServiceMonitor, Grafana dashboards and the Fluent Bit parser,
 * bound to the same view model as the main step. Its metrics path and ServiceMonitor flag start
 * with the values the main step derived from the module. Back-navigation returns to the ingress
 * step or the main step, depending on the same ingress flag.
 */
package com.telsaria.ampsbb.kubernetes.helm.template

import com.telsaria.ampdepl.ui.checkBoxGroup
import com.telsaria.ampdepl.ui.components.AbstractDeploymentWizardStep
import com.telsaria.ampsbb.docker.DockerSpringBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel

class SpringBootHelmChartMonitoringStep(
        private val project: Project,
        private val viewModel: SpringHelmChartViewModel
) : AbstractDeploymentWizardStep() {
    override fun createComponent(): DialogPanel {
        return panel {
            group(DockerSpringBundle.message("sb.helm.loggingAndMonitoring")) {
                // The path row sits inside the ServiceMonitor checkbox group, tied to
                // serviceMonitorProp.
                checkBoxGroup(
                        DockerSpringBundle.message("sb.helm.serviceMonitor"),
                        viewModel.serviceMonitorProp
                ) {
                    row(DockerSpringBundle.title("sb.helm.serviceMonitor.path")) {
                        textField()
                            .align(AlignX.FILL)
                            .bindText(viewModel.metricsPathProp)
                            .addValidationRule(DockerSpringBundle.message("sb.helm.serviceMonitor.path.nonEmpty")) {
                                //Ignore if not selected
                                viewModel.serviceMonitorProp.get() && it.text.isBlank()
                            }
                    }
                }
                row {
                    checkBox(DockerSpringBundle.message("sb.helm.grafana"))
                            .bindSelected(viewModel.grafanaDashboardsProp)
                }
                row(DockerSpringBundle.title("sb.helm.fluentbitParser")) {
                    textField()
                        .applyToComponent { emptyText.text = "json" }
                        .bindText(viewModel.fluentbitParserProp)
                        .align(AlignX.FILL)
                }
            }
        }
    }

    override fun getStepId(): String {
        return ID
    }

    /**
     * A null next id makes this the final step.
     */
    override fun getNextStepId(): Nothing? {
        return null
    }

    /**
     * Mirrors the main step's getNextStepId, so Back reaches the page that led here.
     */
    override fun getPreviousStepId(): String {
        return if (viewModel.ingressTrafficProp.get()) {
            SpringBootHelmChartIngressStep.ID
        } else {
            "HelmChartDialogMainStep"
        }
    }

    companion object {
        /**
         * Referenced by the main step when ingress is off, and returned as this step's id.
         */
        const val ID : String = "SpringBootHelmChartMonitoringStep"
    }
}
