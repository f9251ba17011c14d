/*
 * Provides a project-level service that lists cluster resources across all namespaces. Each getter
 * takes a context, which defaults to the current one from KubernetesContextsManager, opens a fresh
 * client with createClient, runs one list query and closes the client through use, even when the
 * query throws. A null context or a null client gives an empty list, while errors from the API
 * call itself are not caught and reach the caller. The name and TLS variants narrow results on the
 * server with field selectors rather than filtering locally.
 */
package com.telsaria.ampintellij.kubernetes.util

import com.telsaria.ampintellij.kubernetes.kubeconfig.KubernetesContext
import com.telsaria.ampintellij.kubernetes.kubeconfig.KubernetesContextsManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import io.fabric8.kubernetes.api.model.ConfigMap
import io.fabric8.kubernetes.api.model.Secret
import io.fabric8.kubernetes.api.model.networking.v1.IngressClass
import io.fabric8.kubernetes.api.model.storage.StorageClass

@Service(Service.Level.PROJECT)
class KubernetesResourceLoader(val project: Project) {
    /**
     * The default argument is evaluated on every call that omits a context, so a switch of the
     * current context applies to the next query with no cached value.
     */
    private fun getCurrentContext() =
        KubernetesContextsManager.getInstance(project).getCurrentContext()

    fun getIngressClasses(
        context: KubernetesContext? = getCurrentContext(),
    ): List<IngressClass> = context?.createClient()?.use { client ->
        client.resources(IngressClass::class.java)
            .inAnyNamespace()
            .list()
            .items
    } ?: emptyList()

    fun getStorageClasses(
        context: KubernetesContext? = getCurrentContext(),
    ): List<StorageClass> = context?.createClient()?.use { client ->
        client.resources(StorageClass::class.java)
            .inAnyNamespace()
            .list()
            .items
    } ?: emptyList()

    fun getSecrets(
        context: KubernetesContext? = getCurrentContext(),
    ): List<Secret> = context?.createClient()?.use { client ->
        client.secrets()
            .inAnyNamespace()
            .list()
            .items
    } ?: emptyList()

    /**
     * The type field selector makes the server return only secrets of type kubernetes.io/tls.
     */
    fun getTlsSecrets(
        context: KubernetesContext? = getCurrentContext(),
    ): List<Secret> = context?.createClient()?.use { client ->
        client.secrets()
            .inAnyNamespace()
            .withField("type", "kubernetes.io/tls")
            .list()
            .items
    } ?: emptyList()

    /**
     * The field selector matches the exact name in every namespace, so several secrets can come
     * back, one from each namespace that holds that name. An empty list means no namespace has it.
     */
    fun getSecretsByName(
        name: String,
        context: KubernetesContext? = getCurrentContext(),
    ): List<Secret> = context?.createClient()?.use { client ->
        client.secrets()
            .inAnyNamespace()
            .withField("metadata.name", name)
            .list()
            .items
    } ?: emptyList()

    fun getConfigMaps(
        context: KubernetesContext? = getCurrentContext(),
    ): List<ConfigMap> = context?.createClient()?.use { client ->
        client.configMaps()
            .inAnyNamespace()
            .list()
            .items
    } ?: emptyList()

    /**
     * This works the same way as getSecretsByName, so one config map can be returned per namespace
     * that uses this name.
     */
    fun getConfigMapsByName(
        name: String,
        context: KubernetesContext? = getCurrentContext(),
    ): List<ConfigMap> = context?.createClient()?.use { client ->
        client.configMaps()
            .inAnyNamespace()
            .withField("metadata.name", name)
            .list()
            .items
    } ?: emptyList()

    companion object {
        // Returns the single instance of this service that the platform keeps for the given
        // project.
        fun getInstance(project: Project): KubernetesResourceLoader = project.service()
    }
}
