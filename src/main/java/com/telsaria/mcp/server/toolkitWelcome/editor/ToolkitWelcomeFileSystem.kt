/*
 * Serves one read-only virtual welcome file per project directory under its own protocol. The file
 * is created on first lookup and cached by parent path, so repeated lookups return the same
 * instance. Callers use getFile, which builds the path with ToolkitWelcomeFile.getPath and asks
 * the file system registered for PROTOCOL.
 */
package com.telsaria.mcp.server.toolkitWelcome.editor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.VirtualFileSystem
import com.intellij.openapi.vfs.ex.temp.TempFileSystem

import java.nio.file.Path

class ToolkitWelcomeFileSystem : TempFileSystem() {

    private val files = mutableMapOf<String, ToolkitWelcomeFile>()

    override fun getProtocol(): String = PROTOCOL

    override fun findFileByPath(path: String): ToolkitWelcomeFile? {
        // Only paths to files (with name) supported, no paths to directories.
        val parentPath = path.substringBeforeLast('/')
        // Example: "/home/u/proj/Spring Agent" has the key "/home/u/proj".
        val existingFile = files[parentPath]
        if (existingFile != null) {
            return existingFile
        } else if (path.endsWith(ToolkitWelcomeFile.NAME)) {
            // The parent is looked up without refreshing the VFS, so it may be null when that
            // directory is not yet known to it.
            val newFile = ToolkitWelcomeFile(VfsUtil.findFile(Path.of(parentPath), false))
            files[parentPath] = newFile
            return newFile
        }
        return null
    }

    override fun isWritable(file: VirtualFile): Boolean = false
    override fun isReadOnly(): Boolean = true

    companion object {
        const val PROTOCOL = "amp-toolkit-welcome-fs"

        /**
         * Must match getProtocol, since the instance is found by this string.
         */
        val instance: VirtualFileSystem
            get() = VirtualFileManager.getInstance().getFileSystem(PROTOCOL)

        fun getFile(project: Project): VirtualFile? {
            return instance.findFileByPath(ToolkitWelcomeFile.getPath(project))
        }
    }

}
