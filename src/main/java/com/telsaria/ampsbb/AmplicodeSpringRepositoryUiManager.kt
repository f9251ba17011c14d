/*
 * Exposes the repository-specification flag as a property backed by the project's
 * JpaBuddyIdeaProjectConfig, so reads and writes go straight to that per-project config object.
 */
package com.telsaria.ampsbb

import com.telsaria.ampjpb.action.creation.repository.RepositoryUiManager
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.intellij.openapi.project.Project

class AmplicodeSpringRepositoryUiManager(val project: Project) : RepositoryUiManager {
    private val projectConfig = JpaBuddyIdeaProjectConfig.getInstance(project)

    override var isRepositorySpecification: Boolean
        get() = projectConfig.isRepositorySpecification
        set(value) {
            projectConfig.isRepositorySpecification = value
        }
}
