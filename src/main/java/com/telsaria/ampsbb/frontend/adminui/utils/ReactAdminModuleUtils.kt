/*
 * Marks the node_modules folders of npm projects that use react-admin as excluded in the modules'
 * content roots. Paths for all modules are gathered inside one read action into a shared set,
 * which drops duplicates from overlapping module scopes. Exclusions are written to each module
 * only after that read action ends, and only if the set is non-empty.
 */
package com.telsaria.ampsbb.frontend.adminui.utils

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.ModuleRootModificationUtil
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.psi.search.GlobalSearchScopes

object ReactAdminModuleUtils {

    fun excludeNodeModules(project: Project) {
        // collect all node_modules directories under module root which contains react-admin
        val paths = HashSet<String>()
        runReadAction {
            for (module in ProjectUtil.getModules(project)) {
                calculateNodeModulesPaths(project, module, paths)
            }
        }
        if (paths.isNotEmpty()) {
            // add all node_modules paths as excluded directories
            for (module in ModuleManager.getInstance(project).modules) {
                updateExcludesForModule(module, paths)
            }
        }
    }

    private fun calculateNodeModulesPaths(
        project: Project,
        module: Module,
        paths: HashSet<String>
    ) {
        // Disposed modules are skipped, as are modules whose directory cannot be guessed.
        if (module.isDisposed) return
        val moduleDir = ProjectUtil.guessModuleDir(module) ?: return
        val searchScope = GlobalSearchScopes.directoryScope(project, moduleDir, true)

        // Each directory returned by ReactAdminUtils adds its node_modules path, whether or not
        // that folder exists.
        for (directory in ReactAdminUtils.findNpmProjectsWithReactAdmin(searchScope, project)) {
            val nodeModulesDir = directory.virtualFile
            paths.add(FileUtil.join(nodeModulesDir.path, "node_modules"))
        }
    }

    private fun updateExcludesForModule(module: Module, paths: HashSet<String>) {
        if (module.isDisposed) return
        val rootManager = ModuleRootManager.getInstance(module)
        for (moduleContentRoot in rootManager.contentRoots) {
            val rootUrl = moduleContentRoot.path
            val urls = paths
                .filter { FileUtil.isAncestor(rootUrl, it, false) }
                .map { VfsUtilCore.pathToUrl(it) }
            if (urls.isNotEmpty()) {
                // Adds these URLs as excluded folders and removes none; content roots with no
                // matching path are left unchanged.
                ModuleRootModificationUtil.updateExcludedFolders(module, moduleContentRoot, emptyList(), urls)
            }
        }
    }
}
