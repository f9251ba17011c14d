/*
 * Finds the directories of npm projects that declare react-admin as a dependency. It collects
 * every package.json in the search scope through the filename index and drops any that sit below a
 * node_modules folder. It parses the rest as JSON PSI, keeps those whose top-level dependencies
 * object has a react-admin key, and returns their parent directories. A disposed project yields an
 * empty list.
 */
package com.telsaria.ampsbb.frontend.adminui.utils

import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.CommonProcessors

object ReactAdminUtils {

    fun findNpmProjectsWithReactAdmin(searchScope: GlobalSearchScope, project: Project): List<PsiDirectory> {
        if (project.isDisposed) {
            return emptyList()
        }

        val psiManager = PsiManager.getInstance(project)

        val collectProcessor = CommonProcessors.CollectProcessor<VirtualFile>()
        FilenameIndex.processFilesByName("package.json", true, searchScope, collectProcessor)

        return collectProcessor.results.filter { !isUnderNodeModulesDir(it) }
                .mapNotNull { psiManager.findFile(it) as? JsonFile }
                .filter(::hasReactAdmin)
                .mapNotNull { it.parent as? PsiDirectory }
    }

    private fun isUnderNodeModulesDir(file: VirtualFile): Boolean {
        // Walks from the immediate parent up to the root, so a package.json at any depth under
        // node_modules is excluded.
        return generateSequence(file.parent) { it.parent }
                .any { it.name == "node_modules" }
    }


    /**
     * Only the dependencies object counts, so react-admin listed in devDependencies, or a
     * non-object top level, gives false.
     */
    private fun hasReactAdmin(file: JsonFile): Boolean {
        (file.topLevelValue as? JsonObject)
                ?.findProperty("dependencies")
                ?.value
                ?.let { it as? JsonObject }
                ?.run {
                    return this.findProperty("react-admin") != null
                }
        return false
    }
}
