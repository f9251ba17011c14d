/*
 * Contract for reading and changing kubeconfig contexts, pluggable through an extension point. The
 * resolved provider decides how contexts are stored.
 */
package com.telsaria.ampintellij.kubernetes.kubeconfig

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface KubernetesContextsProvider {

    fun getContexts(project: Project): List<KubernetesContext>

    /**
     * Suspending, so callers such as the manager must run it inside a coroutine.
     */
    suspend fun addContext(
        project: Project,
        name: String,
        kubeconfigPath: String,
        select: Boolean = false
    )

    suspend fun selectContext(
        project: Project,
        name: String
    )

    fun getCurrentContext(
        project: Project
    ): KubernetesContext?

    companion object {
        val EP_NAME: ExtensionPointName<KubernetesContextsProvider> =
            ExtensionPointName.create("com.telsaria.ampintellij.kubernetes.contextsProvider")

        // When several extensions are registered only the first is used; with none, the default
        // provider is returned.
        fun getInstance(): KubernetesContextsProvider {
            return EP_NAME.extensionList.firstOrNull() ?: DefaultKubernetesContextsProvider.INSTANCE
        }
    }
}
