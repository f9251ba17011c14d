/*
 * Defines per-module Docker image settings and builds, found through an extension point: callers
 * ask getInstance for the implementation that accepts a module, then load or save its model or
 * start a build.
 */
package com.telsaria.ampsbb.docker.buildpacks

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module

interface DockerSpringService {

    fun isApplicableFor(module: Module): Boolean

    fun getDockerSpringModel(module: Module): DockerSpringModel?

    fun saveDockerSpringModel(module: Module, model: DockerSpringModel)

    /**
     * forcePush defaults to false, and only the push action passes true.
     */
    fun runDockerBuildAction(module: Module, forcePush: Boolean = false)

    companion object {

        private val EP: ExtensionPointName<DockerSpringService> = ExtensionPointName.create("com.telsaria.ampsbb.docker.springService")

        fun getInstance(module: Module): DockerSpringService? {
            // Returns the first registered implementation whose isApplicableFor accepts the
            // module, or null when none does.
            return EP.findFirstSafe { it.isApplicableFor(module) }
        }
    }
}
