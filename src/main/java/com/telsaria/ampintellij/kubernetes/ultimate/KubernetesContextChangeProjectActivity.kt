/*
 * Runs as a startup activity once a project opens, and each instance takes its own child scope
 * from the shared Kubernetes main scope holder when it is constructed.
 */
package com.telsaria.ampintellij.kubernetes.ultimate

import com.telsaria.ampintellij.kubernetes.KubernetesMainCoroutineScopeHolder
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import kotlinx.coroutines.CoroutineScope

class KubernetesContextChangeProjectActivity : ProjectActivity {
    private val coroutineScope: CoroutineScope = KubernetesMainCoroutineScopeHolder.createChildScope()

    override suspend fun execute(project: Project) {
    }
}
