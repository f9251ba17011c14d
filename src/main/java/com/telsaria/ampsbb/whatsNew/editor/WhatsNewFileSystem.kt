/*
 * A read-only virtual file system, registered under PROTOCOL, that hands out one WhatsNewFile per
 * directory. findFileByPath caches each file it creates in a map keyed by the directory part of
 * the path, so later lookups under that directory return the same instance. getFile links this to
 * a project through WhatsNewFile.getPath.
 */
package com.telsaria.ampsbb.whatsNew.editor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.VirtualFileSystem
import com.intellij.openapi.vfs.ex.temp.TempFileSystem
import java.nio.file.Path

class WhatsNewFileSystem : TempFileSystem() {
    private val files = mutableMapOf<String, WhatsNewFile>()

    override fun findFileByPath(path: String): WhatsNewFile? {
        // For "/work/demo/" followed by NAME, the key is "/work/demo". The cache is checked before
        // the name check.
        val parentPath = path.substringBeforeLast('/')
        files[parentPath]?.let { return it }

        return if (path.endsWith(WhatsNewFile.NAME))
            WhatsNewFile(VfsUtil.findFile(Path.of(parentPath), false)).also { files[parentPath] = it }
        else null
    }

    override fun getProtocol(): String = PROTOCOL

    override fun isWritable(file: VirtualFile): Boolean {
        return false
    }

    override fun isReadOnly(): Boolean = true

    companion object {
        const val PROTOCOL = "amp-whatsnew-fs"

        fun getInstance(): VirtualFileSystem = VirtualFileManager.getInstance().getFileSystem(PROTOCOL)

        fun getFile(project: Project): VirtualFile? = getInstance().findFileByPath(WhatsNewFile.getPath(project))
    }
}
