/*
 * A project-wide search scope that accepts a file only when its PSI is a class owner with at least
 * one class carrying an annotation the predicate accepts. The module-content and library flags are
 * passed through as given.
 */
package com.telsaria.ampjpb.util.search

import com.telsaria.ampjpb.util.toPsiFile
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.search.GlobalSearchScope

class AnnotatedClassSearchScope(
    private val project: Project,
    private val searchInModuleContent: Boolean = false,
    private val searchInLibraries: Boolean = false,
    val predicate: (PsiAnnotation) -> Boolean
) : GlobalSearchScope(project) {

    override fun contains(file: VirtualFile): Boolean {
        // Files that are not class owners, or that have no classes, yield false.
        return (file.toPsiFile(project) as? PsiClassOwner)
            ?.classes
            ?.any { it.annotations.any { annotation -> predicate(annotation) } }
            ?: false
    }

    override fun isSearchInModuleContent(module: Module) = searchInModuleContent

    override fun isSearchInLibraries() = searchInLibraries
}
