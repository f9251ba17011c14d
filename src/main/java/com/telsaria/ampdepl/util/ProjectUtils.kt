/*
 * Finds which of the project's base directories contains a file or a module.
 */
package com.telsaria.ampdepl.util

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.BaseProjectDirectories
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.vfs.VirtualFile

/**
 * Path.startsWith compares whole path segments, so /a/bc is not inside /a/b; returns the first
 * matching base directory or null.
 */
fun VirtualFile.findProjectBaseDir(project: Project) : VirtualFile? {
    val path = this.toNioPath()
    return BaseProjectDirectories.getBaseDirectories(project).find { baseDir ->
        val dirPath = baseDir.toNioPath()
        path.startsWith(dirPath)
    }
}

/**
 * Matches when any content root lies under a base directory; a module without content roots yields
 * null.
 */
fun Module.findProjectBaseDir() : VirtualFile? {
    val contentRootPaths = ModuleRootManager.getInstance(this).contentRoots.map { it.toNioPath() }
    return BaseProjectDirectories.getBaseDirectories(project).find { baseDir ->
        val dirPath = baseDir.toNioPath()
        contentRootPaths.any { it.startsWith(dirPath) }
    }
}
