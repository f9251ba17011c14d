/*
 * Finds Terraform module directories through the file-name index, where each directory holding at
 * least one .tf file in the given scope counts once. getRootTerraformModuleDirs keeps only those
 * directories whose parent lies outside every module directory. isExternalModule recognises module
 * directories stored under .terraform/modules.
 */
package com.telsaria.ampintellij.terraform.index

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.toNioPathOrNull
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import java.nio.file.Paths

object TerraformIndexUtils {

    private fun getAllTfFiles(
        project: Project,
        searchScope: GlobalSearchScope
    ): Collection<VirtualFile> = FilenameIndex.getAllFilesByExt(project, "tf", searchScope)

    /**
     * Collects all directories that contain Terraform files discovered in the index.
     */
    private fun getTerraformModuleDirs(
        project: Project,
        searchScope: GlobalSearchScope
    ): List<VirtualFile> = getAllTfFiles(project, searchScope)
        .mapNotNull { it.parent }
        .distinct()

    fun getRootTerraformModuleDirs(
        project: Project,
        searchScope: GlobalSearchScope
    ): List<VirtualFile> {
        val allModuleDirs = getTerraformModuleDirs(project, searchScope)
        val allModulePaths = allModuleDirs.mapNotNull { it.toNioPathOrNull() }

        // A root module is one whose parent directory lies outside every other module directory
        return allModuleDirs.filter { vFile ->
            val path = vFile.parent.toNioPathOrNull()
            // For example, with .tf files in /a and /a/b, the parent of /a/b is /a, which starts
            // with /a, so /a/b is dropped; the parent of /a is /, which matches no module path, so
            // /a is kept.
            path != null && allModulePaths.none { otherPath -> path.startsWith(otherPath) }
        }
    }

    fun isExternalModule(dir: VirtualFile): Boolean {
        // Path.endsWith compares whole name elements, so this is true only for a direct child of a
        // .terraform/modules directory.
        return dir.parent.toNioPath().endsWith(Paths.get(".terraform", "modules"))
    }

}
