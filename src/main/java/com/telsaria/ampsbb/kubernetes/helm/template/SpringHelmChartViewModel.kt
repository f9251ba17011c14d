/*
 * Holds the Spring Boot chart wizard's state as observable graph properties with their defaults.
 * The wizard steps edit these values, and SpringBootHelmTemplate.createChart reads them to pick
 * template variables and excluded files.
 */
package com.telsaria.ampsbb.kubernetes.helm.template

import com.telsaria.ampintellij.kubernetes.helm.create.HelmChartViewModel
import com.intellij.openapi.vfs.VirtualFile

class SpringHelmChartViewModel(directory: VirtualFile?) : HelmChartViewModel(directory) {
    /**
     * Null means the chart name is used as the app name.
     */
    val appNameProp = graph.property<String?>(null)
    /**
     * Expected as repository and tag joined by a colon; createChart splits it at the last colon.
     */
    val imageProp = graph.property("")
    val livenessPathProp = graph.property("/actuator/health/liveness")
    val readinessPathProp = graph.property("/actuator/health/readiness")
    /**
     * Only "Deployment", "StatefulSet" and "DaemonSet" get a renamed workload file; "StatefulSet"
     * also keeps the headless Service.
     */
    val workloadControllerProp = graph.property("Deployment")

    val ingressTrafficProp = graph.property(false)
    /**
     * Read only when ingressTrafficProp is true.
     */
    val routingProp = graph.property(RoutingType.GATEWAY)
    val createGatewayProp = graph.property(true)
    val gatewayClassProp = graph.property("")
    val gatewayHttpsProp = graph.property(false)
    val gatewayTlsSecretProp = graph.property("")
    /**
     * Used only when no Gateway is created; a created Gateway leaves the route gateway empty.
     */
    val httpRouteGatewayProp = graph.property("")
    val httpRouteListenerProp = graph.property("http")
    val httpRouteRedirectProp = graph.property(false)
    val httpRouteRedirectListenerProp = graph.property("http")
    val ingressClassProp = graph.property("")
    val ingressHostProp = graph.property("example.com")
    val ingressPathProp = graph.property("/")
    val serverPortProp = graph.property(8080)

    val eurekaProp = graph.property(false)
    val prometheusEndpointAvailableProp = graph.property(false)
    val serviceMonitorProp = graph.property(true)
    val metricsPathProp = graph.property("/actuator/prometheus")
    val grafanaDashboardsProp = graph.property(false)
    val fluentbitParserProp = graph.property("")

    /**
     * Selects whether traffic goes through an Ingress or through Gateway API resources.
     */
    enum class RoutingType {
        INGRESS,
        GATEWAY
    }
}
