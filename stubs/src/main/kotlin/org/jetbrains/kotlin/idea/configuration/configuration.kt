// Stand-in for the Kotlin plug-in's configuration checks: whether a module is set up for Kotlin.
package org.jetbrains.kotlin.idea.configuration

import com.intellij.openapi.module.Module
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.kotlin.idea.base.projectStructure.ModuleSourceRootGroup

private fun VirtualFile.hasKotlinSource(): Boolean =
    if (isDirectory) children.any { it.hasKotlinSource() } else extension == "kt" || extension == "kts"

/** A module is taken as using Kotlin when its source roots hold Kotlin files. */
fun Module.hasKotlinPluginEnabled(): Boolean =
    ModuleRootManager.getInstance(this).sourceRoots.any { it.hasKotlinSource() }

fun ModuleSourceRootGroup.isModuleConfigured(): Boolean =
    (listOf(baseModule) + sourceRootModules).any { it.hasKotlinPluginEnabled() }
