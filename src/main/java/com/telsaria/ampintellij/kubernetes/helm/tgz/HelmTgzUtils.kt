/*
 * Picks the registered archive file system, "helm-tgz" when the Kubernetes plugin is enabled and
 * HelmTgzFileSystem otherwise. It also maps a local .tgz file to its root directory inside that
 * file system.
 */
package com.telsaria.ampintellij.kubernetes.helm.tgz

import com.telsaria.ampdepl.util.DeploymentPluginUtils
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.ArchiveFileSystem

object HelmTgzUtils {

    fun getFileSystem() : ArchiveFileSystem {
        // The cast throws if no file system is registered under that name or if it is not an
        // ArchiveFileSystem.
        return VirtualFileManager.getInstance().getFileSystem(getFileSystemName()) as ArchiveFileSystem
    }

    private fun getFileSystemName() : String {
        return if (DeploymentPluginUtils.isKubernetesPluginEnabled) {
            "helm-tgz"
        } else {
            HelmTgzFileSystem.FS_NAME
        }
    }

    fun findRootByLocalArchive(archive: VirtualFile): VirtualFile? {
        val fs = getFileSystem()
        // For HelmTgzFileSystem, "/c/app.tgz" becomes the root path "/c/app.tgz!/". The result is
        // null if that root cannot be found.
        return fs.findFileByPath(fs.getRootPathByLocal(archive))
    }
}
