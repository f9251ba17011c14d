/*
 * Project-level service that routes Kubernetes context queries and changes to whichever
 * KubernetesContextsProvider getInstance resolves at call time. Reads run synchronously on the
 * caller's thread. Add and select are launched in the injected coroutine scope, so they return at
 * once and a getCurrentContext call made straight after may not yet see the change.
 */
package com.telsaria.ampintellij.kubernetes.kubeconfig

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.SystemProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.nio.file.Paths

@Service(Service.Level.PROJECT)
class KubernetesContextsManager(
    val project: Project,
    val coroutineScope: CoroutineScope
) {
    companion object {
        /**
         * Built from the user home with the platform separator, so a home of /home/u gives
         * /home/u/.kube/config.
         */
        val DEFAULT_KUBECONFIG_PATH = Paths.get(SystemProperties.getUserHome(), ".kube", "config").toString()

        fun getInstance(project: Project): KubernetesContextsManager = project.service()
    }

    fun getAllContexts(): List<KubernetesContext> {
        return KubernetesContextsProvider.getInstance().getContexts(project)
    }

    fun addContext(name: String, kubeconfigPath: String = DEFAULT_KUBECONFIG_PATH, select: Boolean = false) {
        // Fire-and-forget: an exception thrown by the provider goes to this scope, not to the
        // caller.
        coroutineScope.launch {
            return@launch KubernetesContextsProvider.getInstance().addContext(project, name, kubeconfigPath, select)
        }
    }

    fun selectContext(name: String) {
        coroutineScope.launch {
            return@launch KubernetesContextsProvider.getInstance().selectContext(project, name)
        }
    }

    fun getCurrentContext(): KubernetesContext? {
        return KubernetesContextsProvider.getInstance().getCurrentContext(project)
    }
}
