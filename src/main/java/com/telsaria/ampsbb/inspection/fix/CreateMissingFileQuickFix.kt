/*
 * Quick fix that creates a file or a directory at a path relative to the module's test resources
 * root. If the module has no such root, the fix creates one first. getName and generatePreview
 * describe what will be created without touching disk. doApplyFix resolves the root, then creates
 * the entry inside a write command and opens the file in the editor when the entry is a file.
 */
package com.telsaria.ampsbb.inspection.fix

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.inspection.fix.AmplicodeLocalQuickFix
import com.telsaria.ampjpb.util.sourceRoot
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.toPsiFile
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.icons.AllIcons
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.findOrCreateDirectory
import com.intellij.openapi.vfs.findOrCreateFile
import com.intellij.psi.PsiFile
import com.intellij.util.PsiNavigateUtil
import org.jetbrains.jps.model.java.JavaResourceRootType

/**
 * psiFile is used only to find the module and the source root; isFile chooses between creating a
 * file or a directory at fileRelativePathFromTestResource.
 */
class CreateMissingFileQuickFix(
    private val psiFile: PsiFile,
    private val fileRelativePathFromTestResource: String,
    private val isFile: Boolean
) : AmplicodeLocalQuickFix {
    override fun getName(): String = if (isFile)
        MainResourceBundle.message("fixes.createMissingFile.file", fileRelativePathFromTestResource)
    else
        MainResourceBundle.message("fixes.createMissingFile.directory", fileRelativePathFromTestResource)

    /**
     * The family name equals the display name, so it changes with the path and with the
     * file/directory choice.
     */
    override fun getFamilyName(): String = name

    /**
     * The preview is rendered HTML only: the test resources root icon followed by "/" and the
     * relative path.
     */
    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
        val html = HtmlBuilder()
            .append(if (isFile)
                MainResourceBundle.message("fixes.createMissingFile.createFileAt") else
                MainResourceBundle.message("fixes.createMissingFile.createDirectoryAt")
            ).append(" ")
            .append(HtmlChunk.icon("testResRoot", AllIcons.Modules.TestResourcesRoot))
            .append(" /")
            .append(fileRelativePathFromTestResource)
        return IntentionPreviewInfo.Html(html.toFragment())
    }

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        // The root is resolved before the write command starts, because resolving it may run a
        // write command of its own to create the root.
        val testResource = getOrCreateTestResourcesDir(project)
        WriteCommandAction.writeCommandAction(project)
            .withName("Create Directory")
            .run<Throwable> {
                // findOrCreateFile returns the existing file when there is one, and navigate with
                // true moves focus to it; a directory is only created and nothing is opened.
                if (isFile) PsiNavigateUtil.navigate(
                    testResource.findOrCreateFile(fileRelativePathFromTestResource).toPsiFile(project),
                    true
                )
                else testResource.findOrCreateDirectory(fileRelativePathFromTestResource)
            }
    }

    private fun getOrCreateTestResourcesDir(project: Project): VirtualFile {
        // A file with no module makes the fix throw a RuntimeException.
        val module = psiFile.module ?: throw RuntimeException("Module not fund for file:" + psiFile.virtualFile.path)
        // The first existing test resources root is used. Otherwise "resources" is created beside
        // the file's source root, so src/test/java leads to src/test/resources.
        return HModule.of(module).testResourceRoots.firstOrNull()?.virtualFile
            ?: (psiFile.sourceRoot?.parent?.virtualFile?.let { testSourceRoot ->
                WriteCommandAction.writeCommandAction(project)
                    .withName("Create Test Resources Directory")
                    .compute<VirtualFile, Throwable> {
                        val modifiableModel = ModuleRootManager.getInstance(module).modifiableModel
                        val resourcesDir = VfsUtil.createDirectoryIfMissing(testSourceRoot, "resources")
                        // The new directory is added as a content entry holding a TEST_RESOURCE
                        // folder, and commit() applies the modified model to the module.
                        modifiableModel.addContentEntry(resourcesDir)
                            .addSourceFolder(resourcesDir, JavaResourceRootType.TEST_RESOURCE)
                        modifiableModel.commit()
                        resourcesDir
                    }
            } ?: throw RuntimeException("Module not fund for file:" + psiFile.virtualFile.path))
    }
}
