/*
 * An extension point: each registered provider turns a project's modules into BuildProject
 * entries, and EP is the name under which providers are registered.
 */
package com.telsaria.ampintellij.buildsystem

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

/**
 * Finds the build projects of a build system among the given modules of a project.
 */
interface BuildProjectProvider {

    fun findBuildProjects(project: Project, modules: List<Module>): List<BuildProject>

    companion object {
        val EP: ExtensionPointName<BuildProjectProvider> =
            ExtensionPointName.create("com.telsaria.ampintellij.buildsystem.buildProjectProvider")
    }
}
