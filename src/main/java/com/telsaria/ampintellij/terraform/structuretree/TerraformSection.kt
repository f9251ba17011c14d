/*
 * Supplies the top-level "Terraform" section of a structure tree, listing one configuration node
 * per root Terraform module directory in the project scope. Directories are grouped by the path of
 * their parent relative to the guessed project directory, and groups are ordered by that path.
 * Within a group, directories are ordered by name, and directories without a Terraform
 * configuration are dropped. The same location string is passed to each configuration node.
 */
package com.telsaria.ampintellij.terraform.structuretree

import com.telsaria.ampintellij.terraform.AmplicodeTerraformIcons
import com.telsaria.ampintellij.terraform.index.TerraformIndexUtils
import com.telsaria.ampintellij.terraform.model.TFConfigurationPsi
import com.telsaria.ampintellij.terraform.util.isTerraformDir
import com.telsaria.ampintellij.terraform.util.isTerraformFile
import com.telsaria.ampintellij.ui.structure.HStringSection
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope

class TerraformSection(project: Project) : HStringSection(project, "Terraform", AmplicodeTerraformIcons.terraform) {
    protected override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        // Index results that no longer resolve to a PsiDirectory are skipped.
        val directories = TerraformIndexUtils.getRootTerraformModuleDirs(project, searchScope).mapNotNull {
            return@mapNotNull PsiManager.getInstance(project).findDirectory(it)
        }
        // Group keys sort as plain strings, so "(project root)" comes before "infra". Inside
        // "infra", the directory "dev" comes before "prod".
        return directories.groupBy { getFileLocationString(it) }.toSortedMap().flatMap { entry ->
            val location = entry.key
            val psiDirs = entry.value
            psiDirs.sortedBy { it.name }.mapNotNull { psiDir ->
                val tf = TFConfigurationPsi.getInstance(psiDir)
                // A directory for which TFConfigurationPsi has no instance gets no node.
                if (tf != null) return@mapNotNull TerraformConfigurationNode(project, tf, location)
                else return@mapNotNull null
            }
        }
    }

    /**
     * Returns the path of the directory's parent relative to the project base directory,
     * or "(project root)" when there is none.
     */
    private fun getFileLocationString(psiDir: PsiDirectory): String {
        // A directory whose parent is the base directory itself gives a blank relative path, so it
        // falls through to "(project root)".
        baseDir?.let { base ->
            val relativePath = VfsUtilCore.getRelativePath(psiDir.virtualFile.parent, base)
            if (!relativePath.isNullOrBlank())
                return relativePath
        }
        return "(project root)"
    }


    /**
     * Claims any file or directory that passes the Terraform checks, whether or not it belongs to
     * a listed module.
     */
    override fun contains(file: VirtualFile): Boolean {
        return file.isTerraformFile() || file.isTerraformDir()
    }

    /**
     * Resolved once when the section is created. When it is null, every directory is labelled
     * "(project root)".
     */
    val baseDir: VirtualFile? = ProjectUtil.guessProjectDir(project)
    private val searchScope: GlobalSearchScope = GlobalSearchScope.projectScope(project)
}
