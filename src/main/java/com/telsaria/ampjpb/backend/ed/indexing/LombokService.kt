/*
 * Declares two project-level questions about Lombok use, answered by the service that getInstance
 * fetches from the project.
 */
package com.telsaria.ampjpb.backend.ed.indexing

import com.intellij.openapi.project.Project

/** Whether the project uses Lombok, and whether accessors are then left to Lombok. */
interface LombokService {
    val isLombokProject: Boolean

    fun generateGettersAndSetters(): Boolean

    companion object {
        @JvmStatic
        fun getInstance(project: Project): LombokService = project.getService(LombokService::class.java)
    }
}
