/*
 * Tells the backend whether Lombok is on the project's libraries and whether accessor generation
 * should rely on it.
 */
package com.telsaria.ampjpb.ed

import com.telsaria.ampjpb.backend.ed.indexing.LombokService
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.config.ProjectState
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.project.Project

class JpaLombokService(val project: Project) : LombokService {

    private val projectState: ProjectState = JpaPluginProjectConfig.getInstance(project).state

    override val isLombokProject: Boolean
        get() = HProjectUtils.isClassAvailableInLibraries(project, "lombok.Lombok")

    /**
     * Needs both the lombok.Lombok class in the libraries and the project setting enabled; either
     * alone gives false.
     */
    override fun generateGettersAndSetters(): Boolean = isLombokProject && projectState.isLombokGetterAndSetter

}
