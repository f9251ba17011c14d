/*
 * Adapts the IDE's Kubernetes API contexts into the plugin's own KubernetesContext type.
 * getContexts reads every existing context from KubernetesApiProvider and converts each one.
 * getCurrentContext resolves the context bound to the project's Kubernetes settings. The two
 * top-level extensions call getContext and setContext on the provider, keyed by those settings.
 */
package com.telsaria.ampintellij.kubernetes.ultimate

import com.telsaria.ampintellij.kubernetes.kubeconfig.KubernetesContext
import com.telsaria.ampintellij.kubernetes.kubeconfig.KubernetesContextsProvider
import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.openapi.project.Project
import java.net.URI

class UltimateKubernetesContextsProvider : KubernetesContextsProvider {
    override fun getContexts(project: Project): List<KubernetesContext> {
        return KubernetesApiProvider.getInstance(project)
            .getExistingContexts().map { convert(it) }
    }

    private fun convert(context: Context): KubernetesContext {
        // The kubeconfig location arrives as a URL, and only its path part is kept. For example,
        // file:/tmp/kube/config becomes /tmp/kube/config. A string that is not a valid URI throws
        // URISyntaxException here.
        val path = URI(context.kubeConfigUrl).path
        return KubernetesContext(
            path,
            context.name,
            context.originalNamespaceOrDefault
        )
    }

    override suspend fun addContext(project: Project, name: String, kubeconfigPath: String, select: Boolean) {
    }

    override suspend fun selectContext(project: Project, name: String) {
    }

    override fun getCurrentContext(project: Project): KubernetesContext? {
        val apiProvider = KubernetesApiProvider.getInstance(project)
        val settings = KubernetesProjectSettings.getInstance(project)
        // The result is null when no context is stored for these settings, and convert runs only
        // on a non-null context.
        return apiProvider.getContextForSettings(settings)?.let { convert(it) }
    }
}

fun KubernetesApiProvider.getContextForSettings(settings: KubernetesProjectSettings): Context? {
    return getContext(settings)
}

fun KubernetesApiProvider.setContextToSettings(settings: KubernetesProjectSettings, context: Context?) {
    setContext(settings, context)
}
