/*
 * Provides a read-only temporary file system that caches one offer file per parent directory path.
 * Looking up a path that ends in the offer name creates that file on first request, with the
 * on-disk directory as its parent, and reuses it afterwards. getFile builds this path from a
 * project.
 */
package com.telsaria.ampsbb.companyLicenseOffer.editor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.VirtualFileSystem
import com.intellij.openapi.vfs.ex.temp.TempFileSystem
import java.nio.file.Path

class CompanyLicenseOfferFileSystem : TempFileSystem() {

    /**
     * Keyed by parent path rather than full path, so each directory keeps one offer file.
     */
    private val files = mutableMapOf<String, CompanyLicenseOfferFile>()

    override fun getProtocol() = PROTOCOL

    /**
     * It is supposed to be used only if a file does not exist on a disk and it is created for showing something in the editor.
     */
    override fun findFileByPath(path: String): CompanyLicenseOfferFile? {
        val parentPath = path.substringBeforeLast('/')
        val file = files[parentPath]
        // A cached file is returned for any path under that parent, even one not ending in the
        // offer name; with "/p" cached, "/p/x" also yields it.
        return if (file != null) {
            file
        } else
            if (path.endsWith(CompanyLicenseOfferFile.NAME)) {
                CompanyLicenseOfferFile(
                    VfsUtil.findFile(Path.of(parentPath), false)
                ).also { files[parentPath] = it }
            } else
                null
    }

    override fun isWritable(file: VirtualFile) = false
    override fun isReadOnly() = true


    companion object {
        const val PROTOCOL = "amp-companyLicenseOffer-fs"
        val instance: VirtualFileSystem get() = VirtualFileManager.getInstance().getFileSystem(PROTOCOL)
        fun getFile(project: Project): VirtualFile? {
            return instance.findFileByPath(CompanyLicenseOfferFile.getPath(project))
        }
    }

}
