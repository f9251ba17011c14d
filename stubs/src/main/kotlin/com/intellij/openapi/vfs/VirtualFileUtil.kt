// Stand-in for the IntelliJ Platform's Kotlin helpers on virtual files.
@file:JvmName("VirtualFileUtilKt")

package com.intellij.openapi.vfs

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import java.nio.file.Path

val VirtualFile.isFile: Boolean
    get() = VirtualFileUtil.isFile(this)

fun VirtualFile.toNioPathOrNull(): Path? = if (isInLocalFileSystem) toNioPath() else null

fun VirtualFile.findFileOrDirectory(relativePath: String): VirtualFile? = VirtualFileUtil.findFileOrDirectory(this, relativePath)

fun VirtualFile.findFile(relativePath: String): VirtualFile? = VirtualFileUtil.findFile(this, relativePath)

fun VirtualFile.findDirectory(relativePath: String): VirtualFile? = VirtualFileUtil.findDirectory(this, relativePath)

fun VirtualFile.findOrCreateDirectory(relativePath: String): VirtualFile = VirtualFileUtil.findOrCreateDirectory(this, relativePath)

fun VirtualFile.findOrCreateFile(relativePath: String): VirtualFile = VirtualFileUtil.findOrCreateFile(this, relativePath)

fun VirtualFile.findPsiFile(project: Project): PsiFile? = VirtualFileUtil.findPsiFile(this, project)

fun VirtualFile.findDocument(): Document? = VirtualFileUtil.findDocument(this)
