// Stand-in for the IntelliJ Platform's Observation: waits until a project is configured. The stand-in has no
// background import or indexing, so a project is configured once it is open.
package com.intellij.platform.backend.observation

import com.intellij.openapi.project.Project

object Observation {
    /**
     * This stub never calls messageCallback, while the platform passes progress messages to it.
     */
    suspend fun awaitConfiguration(project: Project, messageCallback: ((String) -> Unit)? = null): Boolean = true
}
