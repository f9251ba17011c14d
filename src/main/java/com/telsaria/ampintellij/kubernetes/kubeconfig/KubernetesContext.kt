/*
 * Describes one kubeconfig context by file path, name and namespace, and builds fabric8 clients
 * for it from a Config prepared when the object is created.
 */
package com.telsaria.ampintellij.kubernetes.kubeconfig

import io.fabric8.kubernetes.api.model.NamedContext
import io.fabric8.kubernetes.client.Config
import io.fabric8.kubernetes.client.KubernetesClient
import io.fabric8.kubernetes.client.KubernetesClientBuilder
import java.io.File

data class KubernetesContext(
    val configFilePath: String,
    val name: String,
    val defaultNamespace: String?
) {

    constructor(configFilePath: String, namedContext: NamedContext) : this(
        configFilePath,
        namedContext.name,
        namedContext.context.namespace
    )

    /**
     * Construction reads the whole kubeconfig text, so it throws if the file cannot be read. The
     * timeouts are in milliseconds: 5000 for connecting and 10000 per request.
     */
    private val clientConfig = Config.fromKubeconfig(name, File(configFilePath).readText(), configFilePath).apply {
        connectionTimeout = 5000
        requestRetryBackoffLimit = 3
        requestTimeout = 5000 * 2
    }

    fun createClient(): KubernetesClient =
        KubernetesClientBuilder().withConfig(clientConfig).build()

    fun isDefault(): Boolean =
        configFilePath == KubernetesContextsManager.DEFAULT_KUBECONFIG_PATH

}
