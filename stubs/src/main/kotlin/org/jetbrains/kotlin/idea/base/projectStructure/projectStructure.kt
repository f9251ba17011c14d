// Stand-in for the Kotlin plug-in's project structure helpers: which roots a file is under, and a module's group.
package org.jetbrains.kotlin.idea.base.projectStructure

import com.intellij.openapi.module.Module
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.psi.PsiElement

/** Which kinds of roots count. */
data class RootKindFilter(val includeProjectSourceFiles: Boolean, val includeLibraryClassFiles: Boolean, val includeLibrarySourceFiles: Boolean) {
    companion object {
        val projectSources = RootKindFilter(includeProjectSourceFiles = true, includeLibraryClassFiles = false, includeLibrarySourceFiles = false)
    }
}

/**
 * Scripts and script dependencies, which the plug-in's filter can include, never match here.
 */
fun RootKindFilter.matches(element: PsiElement): Boolean {
    val file = element.containingFile?.virtualFile ?: return false
    val index = ProjectFileIndex.getInstance(element.project)
    return includeProjectSourceFiles && index.isInSourceContent(file) ||
        includeLibraryClassFiles && index.isInLibraryClasses(file) ||
        includeLibrarySourceFiles && index.isInLibrarySource(file)
}

/** A module with its source sets; here a module is its own group. */
class ModuleSourceRootGroup(val baseModule: Module, val sourceRootModules: List<Module> = emptyList())

fun Module.toModuleGroup(): ModuleSourceRootGroup = ModuleSourceRootGroup(this)
