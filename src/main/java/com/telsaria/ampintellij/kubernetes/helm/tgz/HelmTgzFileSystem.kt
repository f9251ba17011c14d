/*
 * Exposes .tgz archives as a virtual file system whose paths are the archive's local path, then
 * "!/", then the path of an entry inside it. extractRootPath, extractLocalPath and composeRootPath
 * convert between those forms. Lookups and refreshes are delegated to VfsImplUtil, which asks
 * getHandler for the HelmTgzHandler that reads each archive.
 */
package com.telsaria.ampintellij.kubernetes.helm.tgz

import com.intellij.openapi.util.text.Strings
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.impl.ArchiveHandler
import com.intellij.openapi.vfs.newvfs.ArchiveFileSystem
import com.intellij.openapi.vfs.newvfs.VfsImplUtil

class HelmTgzFileSystem : ArchiveFileSystem() {
    override fun getProtocol(): String {
        return FS_NAME
    }

    /**
     * Cuts the path just after the first "!/", so "/c/app.tgz!/templates/a.yaml" gives
     * "/c/app.tgz!/". If there is no separator, or it sits at index 0, the result is an empty
     * string.
     */
    override fun extractRootPath(normalizedPath: String): String {
        var result = ""
        val endIdx = normalizedPath.indexOf(SEPARATOR)
        if (endIdx > 0) {
            result = normalizedPath.substring(0, endIdx + SEPARATOR.length)
        }
        return result
    }

    override fun extractLocalPath(rootPath: String): String {
        // Inverse of composeRootPath: "/c/app.tgz!/" becomes "/c/app.tgz".
        return Strings.trimEnd(rootPath, SEPARATOR)
    }

    override fun composeRootPath(localPath: String): String {
        return localPath + SEPARATOR
    }

    override fun getHandler(entryFile: VirtualFile): ArchiveHandler {
        return VfsImplUtil.getHandler(this, entryFile) { path ->
            HelmTgzHandler(path)
        }
    }

    override fun findFileByPath(path: String): VirtualFile? {
        return VfsImplUtil.findFileByPath(this, path)
    }

    override fun findFileByPathIfCached(path: String): VirtualFile? {
        return VfsImplUtil.findFileByPathIfCached(this, path)
    }

    override fun refresh(asynchronous: Boolean) {
        VfsImplUtil.refresh(this, asynchronous);
    }

    override fun refreshAndFindFileByPath(path: String): VirtualFile? {
        return VfsImplUtil.refreshAndFindFileByPath(this, path)
    }

    override fun isCorrectFileType(local: VirtualFile): Boolean {
        // The comparison is exact and case-sensitive, so "x.TGZ" is rejected, and so is
        // "x.tar.gz", whose extension is "gz".
        return local.extension == TGZ_EXTENSION
    }

    companion object {
        const val FS_NAME = "amplicode-" + "helm-tgz"
        const val TGZ_EXTENSION = "tgz"
        private const val SEPARATOR = "!/"
    }
}
