/*
 * A read-only, in-memory virtual file that stands for the welcome screen. Its name comes from the
 * message bundle and it belongs to the welcome file system.
 */
package com.telsaria.ampsbb.welcome.editor

import com.telsaria.ampintellij.ui.editor.html.HtmlFileType
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile

class WelcomeScreenFile(private val parent: VirtualFile? = null)
    :
        LightVirtualFile(NAME, WelcomeScreenFileType.INSTANCE, ""), HtmlFileType {


    override fun getParent() = parent
    override fun isWritable() = false
    override fun getFileSystem() = WelcomeScreenFileSystem.getInstance()

    companion object {
        val NAME = SpringBundle.message("welcome.editor.title")

        fun getPath(project: Project): String{
            val file = ProjectUtil.guessProjectDir(project)
            // Gives the guessed project directory plus NAME, or "./" plus NAME when no directory
            // is guessed. WelcomeScreenFileSystem looks files up by this path.
            return "${file?.path ?: "."}/$NAME"
        }
    }



}
