/*
 * Helpers that decide whether a file or directory should be offered for opening in VS Code, and
 * that start the opening with the caret of the file's selected editor when there is one. They also
 * walk up directories to find an npm project root.
 */
package com.telsaria.ampsbb.frontend.vscode

import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.file.PsiDirectoryFactory
import kotlinx.coroutines.Job

fun VirtualFile.openInVsCode(project: Project): Job {
    val selectedEditor = FileEditorManager.getInstance(project).getSelectedEditor(this)
    // The caret comes only from the editor currently selected for this file; with no such editor,
    // the location is null.
    val caretLocation = selectedEditor?.let { EditorUtil.getEditorEx(it) }?.getCaretLocation()
    return OpenInVsCodeService.getInstance(project).openFileInVsCode(this, caretLocation)
}

/**
 * Checks this file first, then each ancestor in turn, and returns null once it passes the root
 * with no match. Example: for src/app/main.ts under a folder holding package.json, the walk goes
 * main.ts, app, src, then that folder.
 */
internal fun VirtualFile.findNpmProjectRootDir(): VirtualFile? = when {
    isNpmProjectRootDir() -> this
    else -> parent?.findNpmProjectRootDir()
}

/**
 * Either manifest counts, and a plain file is never a root.
 */
internal fun VirtualFile.isNpmProjectRootDir() = isDirectory
        && sequenceOf("package.json", "package-lock.json").any { findChild(it) != null }

private fun Editor.getCaretLocation(): CaretLocation? {
    val virtualFile = virtualFile ?: return null
    if (virtualFile.isDirectory) return null
    val position = caretModel.logicalPosition
    return CaretLocation(position.line + 1, position.column + 1)
}

internal fun VirtualFile.canSuggestToOpenInVsCode(project: Project): Boolean {
    return isNonJavaPackageDir(this, project) || isFileSupportedInVsCode()
}

/**
 * Files and directories with no PSI directory give false.
 */
private fun isNonJavaPackageDir(vf: VirtualFile, project: Project): Boolean {
    if (!vf.isDirectory) {
        return false
    }
    val directory = PsiManager.getInstance(project).findDirectory(vf) ?: return false
    return !PsiDirectoryFactory.getInstance(project).isPackage(directory)
}

private val VS_CODE_SUPPORTED_EXTENSIONS = setOf("ts", "tsx", "js", "css", "scss", "html", "xhtml", "rest")

internal fun VirtualFile.isFileSupportedInVsCode(): Boolean {
    if (isDirectory) return false
    // Gives false whenever HProjectUtils.isOpenIde() is true.
    if (HProjectUtils.isOpenIde()) return false
    // JSON files qualify only as npm manifests, so tsconfig.json does not.
    return when (val extension = extension) {
        "json" -> name in listOf("package.json", "package-lock.json")
        else -> extension in VS_CODE_SUPPORTED_EXTENSIONS
    }
}
