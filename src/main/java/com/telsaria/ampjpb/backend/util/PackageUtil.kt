/*
 * Maps a dotted package name to a directory under a module's source roots. It first looks for an
 * existing directory, and otherwise creates the missing folders in a write action.
 * findOrCreateDirectoryForPackage calls the lookup first, so an existing directory in any root,
 * test roots included, wins over baseDir.
 */
package com.telsaria.ampjpb.backend.util

import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager

/** The directory of a package in a module's source roots. */
object PackageUtil {

    /** The package's directory in the first source root that has it, or null. */
    @JvmStatic
    fun findPossiblePackageDirectoryInModule(module: Module, packageName: String): PsiDirectory? {
        // "com.example.model" becomes "com/example/model". The default package gives an empty
        // path, which is handled apart as the root itself.
        val relativePath = packageName.replace('.', '/')
        val psiManager = PsiManager.getInstance(module.project)
        // Roots are tried in module order, test roots included, and the first root that has the
        // path wins.
        return sourceRoots(module, true).firstNotNullOfOrNull { root ->
            (if (relativePath.isEmpty()) root else root.findFileByRelativePath(relativePath))?.let { psiManager.findDirectory(it) }
        }
    }

    /**
     * The package's directory: an existing one, else one made under [baseDir] (when given) or the
     * module's first source root (a production root when [filterSourceDirsForBaseTestDirectory] is
     * set and the module has one). Null when the module has no source root.
     */
    @JvmStatic
    fun findOrCreateDirectoryForPackage(
        module: Module,
        packageName: String,
        baseDir: PsiDirectory?,
        askUserToCreate: Boolean,
        filterSourceDirsForBaseTestDirectory: Boolean,
    ): PsiDirectory? {
        findPossiblePackageDirectoryInModule(module, packageName)?.let { return it }
        // The fallback order is: baseDir first. Then the first production root when the flag is
        // set, or the first of all roots when it is not. Then any root at all, which covers a
        // module that has only test roots while the flag is set.
        val root = baseDir?.virtualFile
            ?: sourceRoots(module, !filterSourceDirsForBaseTestDirectory).firstOrNull()
            ?: sourceRoots(module, true).firstOrNull()
            ?: return null
        val relativePath = packageName.replace('.', '/')
        // createDirectoryIfMissing changes the VFS, so it runs in a write action, and it creates
        // every missing level of the path.
        val directory = if (relativePath.isEmpty()) root else WriteAction.compute<VirtualFile?, RuntimeException> {
            VfsUtil.createDirectoryIfMissing(root, relativePath)
        } ?: return null
        // Gives null when no PSI directory can be found for the folder.
        return PsiManager.getInstance(module.project).findDirectory(directory)
    }

    /**
     * With includingTests false, only production roots are returned.
     */
    private fun sourceRoots(module: Module, includingTests: Boolean): List<VirtualFile> =
        ModuleRootManager.getInstance(module).getSourceRoots(includingTests).toList()
}
