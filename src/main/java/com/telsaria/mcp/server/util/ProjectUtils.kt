/*
 * Maps relative paths into a project's directory and virtual files to paths relative to a base,
 * taking the directory from ProjectUtil.guessProjectDir.
 */
package com.telsaria.mcp.server.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.toNioPathOrNull
import java.nio.file.Path
import java.nio.file.Paths

fun Project.getProjectDirectory(): Path {
    return ProjectUtil.guessProjectDir(this)?.toNioPath()
        ?: throw IllegalStateException("Cannot determine project directory")
}

fun Project.resolveProjectPath(relativePath: String): Path {
    val projectDir = getProjectDirectory().normalize()
    val resolved = projectDir.resolve(relativePath).normalize()
    // The check compares path components: "../x" or an absolute "/etc" resolves outside and
    // throws.
    if (!resolved.startsWith(projectDir)) {
        throw IllegalArgumentException("Path '$relativePath' is outside of the project directory")
    }
    return resolved
}

fun Path.relativizeIfPossible(virtualFile: VirtualFile): String {
    // Falls back to parsing the VFS path string, then to returning that string without
    // relativizing it.
    val filePath = virtualFile.toNioPathOrNull() ?: runCatching { Paths.get(virtualFile.path) }.getOrNull()
        ?: return virtualFile.path
    return relativize(filePath).toString()
}
