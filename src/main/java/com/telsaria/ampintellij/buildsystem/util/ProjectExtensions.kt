/*
 * Collects the BuildProject entries that all registered BuildProjectProvider extensions find among
 * a project's modules.
 */
package com.telsaria.ampintellij.buildsystem.util

import com.telsaria.ampintellij.buildsystem.BuildProject
import com.telsaria.ampintellij.buildsystem.BuildProjectProvider
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.annotations.RequiresReadLock

val Project.buildProjects: List<BuildProject>
    @RequiresReadLock
    get() {
        val result = mutableListOf<BuildProject>()

        // Each provider receives the full module list; results are concatenated in extension
        // order, and duplicates across providers are kept.
        BuildProjectProvider.EP.extensions.forEach { item ->
            result.addAll(item.findBuildProjects(this, ModuleManager.getInstance(this).modules.toList()))
        }

        return result
    }
