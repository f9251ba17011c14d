/*
 * A virtual file system that serves welcome screen files. getFile builds the path from the project
 * and looks it up through the registered instance. findFileByPath creates one file per parent
 * directory and reuses it on later calls.
 */
package com.telsaria.ampsbb.welcome.editor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.VirtualFileSystem
import com.intellij.openapi.vfs.ex.temp.TempFileSystem

import java.nio.file.Path

class WelcomeScreenFileSystem : TempFileSystem() {

    // Welcome files cached by the path of their parent directory
    private val files = mutableMapOf<String, WelcomeScreenFile>()

    override fun getProtocol() = PROTOCOL

    override fun findFileByPath(path: String): WelcomeScreenFile? {
        val parentPath = path.substringBeforeLast('/')
        // The cache is checked before the name, so any path inside a cached directory returns that
        // directory's welcome file.
        files[parentPath]?.let {
            return it
        }

        if (!path.endsWith(WelcomeScreenFile.NAME)) {
            return null
        }
        // The parent is null when the directory is not found, and the file is still created and
        // cached.
        val parent = VfsUtil.findFile(Path.of(parentPath), false)
        return WelcomeScreenFile(parent).also {
            files[parentPath] = it
        }
    }

    override fun isWritable(file: VirtualFile) = false
    override fun isReadOnly() = true


    companion object {
        const val PROTOCOL = "amp-welcome-fs"

        fun getInstance(): VirtualFileSystem {
            return VirtualFileManager.getInstance().getFileSystem(PROTOCOL)
        }

        fun getFile(project: Project): VirtualFile? {
            return getInstance().findFileByPath(WelcomeScreenFile.getPath(project))
        }


    }
}
