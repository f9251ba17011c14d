/*
 * Pairs a compose service model with its name and optional compose file, and maps a container path
 * back to a host file by matching it against the service's volume targets.
 */
package com.telsaria.ampintellij.docker.container

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.intellij.openapi.vfs.VirtualFile

data class ComposeServiceDescriptor(
    val name: String,
    val composeService: ComposeServiceModel,
    val composeFile: ComposeFile? = null,
) {
    /**
     * Recomputed on every access; nothing is cached.
     */
    val imageSupport: DockerImageSupport<*>?
        get() = DockerImageSupport.resolveForService(this)

    fun resolveVolumeFileSource(path: String): VirtualFile? {
        val filePath = resolveVolumeSourcePath(path) ?: return null
        // Resolves relative to the directory holding the compose file's original file, so the
        // result is null without a compose file or a matching volume.
        return composeFile?.psiFile?.originalFile?.virtualFile?.parent?.findFileByRelativePath(filePath)
    }

    // Walks up the container path until a volume target matches, then maps the remainder onto the volume source.
    private fun resolveVolumeSourcePath(path: String): String? {
        var volume = composeService.findVolumeByTarget(path)
        var currentPath = path
        while (volume == null && currentPath.indexOf("/") >= 0) {
            currentPath = currentPath.substringBeforeLast("/")
            volume = composeService.findVolumeByTarget(currentPath)
        }
        return volume?.let {
            // Example: path "/app/conf/a.yml" with target "/app" trims twice to "/app", so source
            // "./data" yields "./data/conf/a.yml".
            it.source + path.substringAfter(currentPath, "")
        }
    }
}
