/*
 * Builds the ingress step of the Helm chart wizard as a UI DSL form. Every control reads and
 * writes an observable property on the shared SpringHelmChartViewModel, and the same properties
 * drive which rows are visible. The routing choice decides whether the Gateway API block is shown,
 * while host and path are always shown and must not be blank. The step ids chain this page between
 * the main step and the monitoring step.
 */
package com.telsaria.ampsbb.kubernetes.helm.template

import com.telsaria.ampdepl.ui.bindValue
import com.telsaria.ampdepl.ui.checkBoxGroup
import com.telsaria.ampdepl.ui.components.AbstractDeploymentWizardStep
import com.telsaria.ampsbb.docker.DockerSpringBundle
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.observable.util.or
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel

class SpringBootHelmChartIngressStep(
    private val project: Project,
    private val viewModel: SpringHelmChartViewModel,
) : AbstractDeploymentWizardStep() {

    companion object {
        /**
         * Returned by getStepId and referenced by neighbouring steps that link to this one, so
         * changing it breaks that navigation.
         */
        val ID = "SpringBootHelmChartIngressStep"
    }

    override fun createComponent(): DialogPanel {
        return panel {
            group("Ingress Traffic Routing") {
                buttonsGroup {
                    row("Implementation:") {
                        // Both radio buttons sit in one buttonsGroup bound to routingProp, so
                        // choosing one writes its enum value and deselects the other.
                        radioButton("Gateway API")
                            .bindValue(viewModel.routingProp, SpringHelmChartViewModel.RoutingType.GATEWAY)
                        radioButton("Ingress")
                            .bindValue(viewModel.routingProp, SpringHelmChartViewModel.RoutingType.INGRESS)
                    }.layout(RowLayout.INDEPENDENT)
                }

                // Gateway API settings, shown only when Gateway API routing is selected
                rowsRange {
                    // createGatewayProp switches between two mutually exclusive blocks: the
                    // indented settings for creating a gateway, or the fields naming an existing
                    // gateway.
                    row {
                        checkBox("Create Gateway")
                            .bindSelected(viewModel.createGatewayProp)
                    }

                    indent {
                        row("Gateway Class Name:") {
                            textField()
                                .bindText(viewModel.gatewayClassProp)
                                .align(AlignX.FILL)
                        }.layout(RowLayout.INDEPENDENT)

                        row {
                            checkBox("Enable HTTPS")
                                .bindSelected(viewModel.gatewayHttpsProp)
                        }

                        // This row needs both flags, because it is shown only with HTTPS enabled
                        // and it sits inside the block shown only when a gateway is created.
                        row("TLS Certificate Secret Name:") {
                            textField()
                                .bindText(viewModel.gatewayTlsSecretProp)
                                .align(AlignX.FILL)
                        }.layout(RowLayout.INDEPENDENT).visibleIf(viewModel.gatewayHttpsProp)
                    }.visibleIf(viewModel.createGatewayProp)

                    // Shown only when no gateway is created, so the route has to name an existing
                    // gateway and listener instead.
                    rowsRange {
                        row("Gateway Name:") {
                            textField()
                                .bindText(viewModel.httpRouteGatewayProp)
                                .align(AlignX.FILL)
                        }.layout(RowLayout.INDEPENDENT)
                        row("Gateway Listener:") {
                            textField()
                                .bindText(viewModel.httpRouteListenerProp)
                                .align(AlignX.FILL)
                        }.layout(RowLayout.INDEPENDENT)
                    }.visibleIf(viewModel.createGatewayProp.not())

                    // The group shows when an existing gateway is used or the created gateway has
                    // HTTPS. For example, createGateway true with HTTPS false hides it, while
                    // createGateway false shows it whatever the HTTPS flag is.
                    checkBoxGroup("Enable HTTP-to-HTTPS redirect", viewModel.httpRouteRedirectProp) {
                        // The listener name is asked for only for an existing gateway, so it stays
                        // hidden when the group shows because HTTPS is on for a created gateway.
                        row("Gateway HTTP Listener Name:") {
                            textField()
                                .bindText(viewModel.httpRouteRedirectListenerProp)
                                .align(AlignX.FILL)
                        }.layout(RowLayout.INDEPENDENT).visibleIf(viewModel.createGatewayProp.not())
                    }.visibleIf(viewModel.createGatewayProp.not().or(viewModel.gatewayHttpsProp))
                }.visibleIf(viewModel.routingProp.transform { it == SpringHelmChartViewModel.RoutingType.GATEWAY })

                // This row shows for both routing types. The rule's lambda returns true for blank
                // text, which flags an error, so a value of only spaces fails too.
                row(DockerSpringBundle.title("sb.helm.ingress.host")) {
                    textField()
                        .bindText(viewModel.ingressHostProp)
                        .align(AlignX.FILL)
                        .addValidationRule(DockerSpringBundle.message("sb.helm.ingress.host.nonEmpty"), { it.text.isBlank() })
                }.layout(RowLayout.INDEPENDENT)

                // This row has the same blank-text rule as the host row, but it keeps the default
                // row layout instead of INDEPENDENT.
                row(DockerSpringBundle.title("sb.helm.ingress.path")) {
                    textField()
                        .bindText(viewModel.ingressPathProp)
                        .align(AlignX.FILL)
                        .addValidationRule(DockerSpringBundle.message("sb.helm.ingress.path.nonEmpty"), { it.text.isBlank() })
                }
            }
        }
    }

    override fun getStepId(): String {
        return ID
    }

    /**
     * Monitoring follows, as its previous step names this one.
     */
    override fun getNextStepId(): String {
        return SpringBootHelmChartMonitoringStep.ID
    }

    override fun getPreviousStepId(): String {
        // This is a plain string rather than a constant, so going back works only if a step is
        // registered under exactly this id.
        return "HelmChartDialogMainStep"
    }
}
