/*
 * A project-wide search scope that matches a file by the package of its parent directory, or a
 * directory by its own package. With onlyEquals the package must equal targetPackage exactly.
 * Otherwise any package that begins with it matches.
 */
package com.telsaria.ampjpb.util.search

import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampjpb.util.toPsiDir
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope

class PackageSearchScope(
    private val project: Project,
    private val targetPackage: String,
    private val onlyEquals: Boolean = true,
    private val searchInModuleContent: Boolean = false,
    private val searchInLibraries: Boolean = false
) : GlobalSearchScope(project) {

    override fun contains(file: VirtualFile): Boolean {
        val directory = if (file.isDirectory) file else file.parent ?: return false
        // This is a cheap check before the PSI lookup: the directory name must occur in the
        // target. For the target a.b.c, a directory named d is rejected here.
        if (onlyEquals && !targetPackage.contains(directory.name)) return false
        val psiDir = directory.toPsiDir(project) ?: return false
        val filePackage = psiDir.getPackage() ?: return false
        return if(onlyEquals) targetPackage == filePackage else filePackage.startsWith(targetPackage)
    }

    override fun isSearchInModuleContent(module: Module) = searchInModuleContent

    override fun isSearchInLibraries() = searchInLibraries
}
