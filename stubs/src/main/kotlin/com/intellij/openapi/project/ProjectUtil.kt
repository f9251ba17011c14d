// Stand-in for the IntelliJ Platform's Kotlin project helpers.
@file:JvmName("ProjectUtilKt")

package com.intellij.openapi.project

import com.intellij.openapi.module.Module
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VirtualFile

fun Project.guessProjectDir(): VirtualFile? = ProjectUtil.guessProjectDir(this)

fun Module.guessModuleDir(): VirtualFile? = ProjectUtil.guessModuleDir(this)

val Project.modules: Array<Module>
    get() = ProjectUtil.getModules(this)

val Module.rootManager: ModuleRootManager
    get() = ModuleRootManager.getInstance(this)

/** The open project whose content holds the file. */
fun guessProjectForContentFile(file: VirtualFile): Project? =
    ProjectManager.getInstance().openProjects.firstOrNull { !it.isDisposed && ProjectFileIndex.getInstance(it).isInContent(file) }
