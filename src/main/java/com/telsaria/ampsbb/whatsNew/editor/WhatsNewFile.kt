/*
 * An in-memory, read-only virtual file with empty content, named by the localized editor title. It
 * reports WhatsNewFileSystem as its file system and WhatsNewFileType as its type, and getPath
 * builds the path that this file system resolves back to such a file.
 */
package com.telsaria.ampsbb.whatsNew.editor

import com.telsaria.ampintellij.ui.editor.html.HtmlFileType
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem
import com.intellij.testFramework.LightVirtualFile

class WhatsNewFile(private val parent: VirtualFile? = null) : LightVirtualFile(NAME, WhatsNewFileType.INSTANCE, ""), HtmlFileType {
    override fun getParent(): VirtualFile? = parent

    override fun getFileSystem(): VirtualFileSystem = WhatsNewFileSystem.getInstance()

    override fun isWritable(): Boolean = false

    companion object {
        val NAME = SpringBundle.message("whatsNew.editor.title")

        fun getPath(project: Project): String {
            val file = ProjectUtil.guessProjectDir(project)
            // If no project directory can be guessed, the path falls back to ".", giving "./"
            // followed by NAME.
            val path = file?.path ?: "."
            return "$path/$NAME"
        }
    }
}
