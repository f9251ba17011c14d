// Stand-in for the IntelliJ Platform's Kotlin project helpers (ProjectUtil).
@file:JvmName("ProjectUtil")

package com.intellij.openapi.project

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile

/** The project's folder, where it has one. */
fun Project.guessProjectDir(): VirtualFile? {
    if (isDefault) return null
    return basePath?.let { LocalFileSystem.getInstance().findFileByPath(it) }
        ?: ModuleManager.getInstance(this).modules.firstNotNullOfOrNull { it.guessModuleDir() }
}

/** The module's first content root. */
fun Module.guessModuleDir(): VirtualFile? = ModuleRootManager.getInstance(this).contentRoots.firstOrNull()

val Project.modules: Array<Module>
    get() = ModuleManager.getInstance(this).modules

val Module.rootManager: ModuleRootManager
    get() = ModuleRootManager.getInstance(this)

/** The open project whose content holds the file. */
fun guessProjectForContentFile(file: VirtualFile): Project? =
    ProjectManager.getInstance().openProjects.firstOrNull { !it.isDisposed && ProjectFileIndex.getInstance(it).isInContent(file) }
