/*
 * Presents an IDE directory as a Terraform configuration, reading and writing its files through
 * the platform's PSI and virtual file APIs. Instances are created only by the companion's
 * getInstance, which caches one per directory. Each instance keeps a smart pointer so the
 * directory can be resolved again after PSI changes. Every member goes through psiDir, so an
 * instance is usable only while its directory still exists.
 */
package com.telsaria.ampintellij.terraform.model

import com.telsaria.ampintellij.terraform.util.isTerraformDir
import com.telsaria.ampintellij.terraform.util.isTerraformFile
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.VirtualFileUtil
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import java.nio.file.Path

class TFConfigurationPsi private constructor(dir: PsiDirectory) : TFConfiguration, Navigatable {

    /**
     * A smart pointer, not the directory itself, because the cached instance can outlive the PSI
     * object it was built from.
     */
    private val psiRef: SmartPsiElementPointer<PsiDirectory> = dir.createSmartPointer()
    val project: Project
        get() = psiRef.project

    /**
     * Resolves the pointer under read access and throws IllegalStateException once the directory
     * is deleted or invalidated; every member below shares this failure.
     */
    val psiDir: PsiDirectory
        get() = runReadAction { psiRef.element } ?: throw IllegalStateException()

    override fun hasFileOrDirectory(relativePath: String): Boolean {
        val virtualFile = psiDir.virtualFile
        // relativePath is resolved against this directory, for example "modules/net/main.tf", and
        // matches files and directories alike.
        return VirtualFileUtil.findFileOrDirectory(virtualFile, relativePath) != null
    }

    override fun addFile(relativePath: String, content: String) {
        val virtualFile = psiDir.virtualFile
        // Creates the file if it is missing; saveText then replaces its whole content.
        val file = VirtualFileUtil.findOrCreateFile(virtualFile, relativePath)
        VfsUtil.saveText(file, content)
    }

    override val path: Path get() {
        return psiDir.virtualFile.toNioPath()
    }

    override val configurationFiles: List<TFFile> get() {
        return runReadAction {
            psiDir.files
                .filter { it.isTerraformFile() }
                .mapNotNull {
                    // Files the provider cannot parse yield null and are dropped, so the list can
                    // be shorter than the number of Terraform files present.
                    TFFileProvider.parse(it)
                }
        }
    }

    override fun findConfigurationFile(fileName: String): TFFile? {
        return runReadAction {
            // Only the first matching file is parsed; the result is null when nothing matches or
            // parsing fails.
            psiDir.files.firstOrNull { it.isTerraformFile(fileName) }
                ?.let {
                    TFFileProvider.parse(it)
                }
        }
    }

    override fun createConfigurationFile(fileName: String): TFFile? {
        // The ".tf" extension is appended here, so passing "variables" creates variables.tf.
        val file = psiDir.createFile("$fileName.tf")
        return TFFileProvider.parse(file)
    }

    override val notSupportedConfigurationFiles: List<String> get() {
        // Unlike configurationFiles, this reads the file list without its own read action, so the
        // caller needs read access; it returns names, not parsed files.
        return psiDir.files
            .filter { it.isTerraformFile() }
            .filterNot { TFFileProvider.isFileSupported(it) }
            .map(PsiFile::getName)
    }


    override fun getModuleConfiguration(path: String): TFConfiguration? {
        // path is relative to this directory; null when it is missing, has no PSI directory, or
        // getInstance rejects it.
        val file = psiDir.virtualFile.findFileByRelativePath(path) ?: return null
        return getInstance(PsiManager.getInstance(project).findDirectory(file) ?: return null)
    }

    override fun canNavigate(): Boolean {
        return true
    }

    override fun canNavigateToSource(): Boolean {
        return true
    }

    override fun navigate(requestFocus: Boolean) {
        psiDir.navigate(requestFocus)
    }


    companion object {
        fun getInstance(psiDirectory: PsiDirectory): TFConfigurationPsi? {
            return runReadAction {
                // One instance per directory, cached for the directory's lifetime
                CachedValuesManager.getManager(psiDirectory.project).getCachedValue(psiDirectory) {
                    val psi = if (psiDirectory.isTerraformDir()) {
                        TFConfigurationPsi(psiDirectory)
                    } else {
                        null
                    }
                    // A found configuration is kept for the directory; a null answer is recomputed
                    // after VFS structure changes, so a directory that later gains Terraform files
                    // is then reported as a configuration.
                    CachedValueProvider.Result.create(
                        psi,
                        if (psi == null) VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS else ModificationTracker.NEVER_CHANGED
                    )
                }
            }
        }


        fun containingFile(psiFile: PsiFile): TFConfigurationPsi? {
            // Null when the file has no parent directory or that directory is not a Terraform
            // directory.
            return psiFile.parent?.let { getInstance(it) }
        }

        fun containingElement(element: PsiElement): TFConfigurationPsi? {
            return element.containingFile.containingDirectory?.let { getInstance(it) }
        }
    }
}
