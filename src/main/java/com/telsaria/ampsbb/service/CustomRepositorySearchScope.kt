/*
 * Limits a search to non-test project source files whose package string is a prefix of a target
 * package. contains rejects directories, files outside source content and test sources, then reads
 * the package of the file's parent directory. Files whose directory yields no package are
 * excluded. Module-content and library searching are both reported as off.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampjpb.util.toPsiDir
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.roots.TestSourcesFilter
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope

internal class CustomRepositorySearchScope(
    private val project: Project,
    /**
     * The package to search in; only non-test source files whose package
     * is a prefix of this package are included.
     * */
    private val targetPackage: String
) : GlobalSearchScope(project) {
    private val fileIndex = ProjectFileIndex.getInstance(project)

    override fun contains(file: VirtualFile): Boolean {
        if (file.isDirectory) return false
        if (!fileIndex.isInSourceContent(file) || TestSourcesFilter.isTestSources(file, project)) return false

        val directoryPackage = file.parent
            .toPsiDir(project)
            ?.getPackage()
            ?: return false

        // The target must start with the file's package, so for target "com.a.b" a file in "com.a"
        // matches but one in "com.a.b.c" does not.
        return targetPackage.startsWith(directoryPackage)
    }

    override fun isSearchInModuleContent(module: Module): Boolean = false

    override fun isSearchInLibraries(): Boolean = false
}
