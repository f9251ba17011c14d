// Stand-in for the IntelliJ Platform's Kotlin helpers on virtual files (VirtualFileUtil).
@file:JvmName("VirtualFileUtil")

package com.intellij.openapi.vfs

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import java.io.IOException
import java.nio.file.Path

val VirtualFile.isFile: Boolean
    get() = isValid && !isDirectory

fun VirtualFile.toNioPathOrNull(): Path? = if (isInLocalFileSystem) toNioPath() else null

fun VirtualFile.findFileOrDirectory(relativePath: String): VirtualFile? = findFileByRelativePath(relativePath)

fun VirtualFile.findFile(relativePath: String): VirtualFile? = findFileOrDirectory(relativePath)?.takeIf { it.isFile }

fun VirtualFile.findDirectory(relativePath: String): VirtualFile? = findFileOrDirectory(relativePath)?.takeIf { it.isDirectory }

fun VirtualFile.findOrCreateDirectory(relativePath: String): VirtualFile {
    var current = this
    for (name in relativePath.split('/').filter { it.isNotEmpty() && it != "." }) {
        current = if (name == "..") current.parent ?: throw IOException("No parent of $current")
        else current.findChild(name) ?: current.createChildDirectory(null, name)
        if (!current.isDirectory) throw IOException("Expected a directory: $current")
    }
    return current
}

fun VirtualFile.findOrCreateFile(relativePath: String): VirtualFile {
    val parentPath = relativePath.substringBeforeLast('/', "")
    val name = relativePath.substringAfterLast('/')
    val parent = if (parentPath.isEmpty()) this else findOrCreateDirectory(parentPath)
    val file = parent.findChild(name) ?: parent.createChildData(null, name)
    if (file.isDirectory) throw IOException("Expected a file: $file")
    return file
}

fun VirtualFile.findPsiFile(project: Project): PsiFile? = PsiManager.getInstance(project).findFile(this)

fun VirtualFile.findDocument(): Document? = FileDocumentManager.getInstance().getDocument(this)
