// Stand-in for the IntelliJ Platform's MavenCoroutineScopeProvider: the project's coroutine scope for Maven work.
package org.jetbrains.idea.maven.utils

import com.intellij.openapi.project.Project
import com.intellij.serviceContainer.ComponentManagerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object MavenCoroutineScopeProvider {
    private val fallback = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun getCoroutineScope(project: Project): CoroutineScope = (project as? ComponentManagerImpl)?.coroutineScope ?: fallback
}
