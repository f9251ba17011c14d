/*
 * Project-level modification counter with one shared instance per project, which callers obtain
 * through getInstance to increment it or compare counts.
 */
package com.telsaria.ampintellij.docker.structurepanel.actions

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SimpleModificationTracker

@Service(Service.Level.PROJECT)
class DockerSimpleModificationTracker : SimpleModificationTracker() {

    companion object {
        fun getInstance(project: Project): DockerSimpleModificationTracker = project.service()
    }
}
