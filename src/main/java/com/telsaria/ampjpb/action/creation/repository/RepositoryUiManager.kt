/*
 * Project-level service contract with one mutable flag, isRepositorySpecification; getInstance
 * returns the implementation registered for the project.
 */
package com.telsaria.ampjpb.action.creation.repository

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

interface RepositoryUiManager {

    var isRepositorySpecification: Boolean

    companion object {

        @JvmStatic
        fun getInstance(project: Project): RepositoryUiManager = project.service()
    }
}
