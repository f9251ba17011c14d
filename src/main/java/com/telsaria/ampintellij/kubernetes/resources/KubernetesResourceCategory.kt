/*
 * Groups resources under display titles; only workloads, config and network list predefined kinds,
 * and the others default to an empty list.
 */
package com.telsaria.ampintellij.kubernetes.resources

enum class KubernetesResourceCategory(val title: String?, val predefinedKinds: List<String> = emptyList()) {
    WORKLOADS("Workloads", listOf("Deployment", "StatefulSet", "DaemonSet")),
    CONFIG("Config", listOf("ConfigMap", "Secret")),
    NETWORK("Network", listOf("Service", "Ingress")),
    STORAGE("Storage"),
    MONITORING("Monitoring"),
    OTHER("Other")
}
