package com.telsaria.ampintellij.docker.container

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiFile

/**
 * Extension point for providing Docker runtime status information.
 */
interface DockerRuntimeStatusProvider {

    /**
     * Checks if the compose file is currently running.
     *
     * @param psiFile the PSI file containing the compose file
     * @return true if the compose file is running
     */
    fun isComposeFileRunning(psiFile: PsiFile): Boolean

    /**
     * Gets the runtime status of a specific service in a compose file.
     *
     * @param psiFile the PSI file containing the compose file
     * @param serviceName the name of the service
     * @return the service status, or null if not available
     */
    fun getComposeServiceStatus(psiFile: PsiFile, serviceName: String): DockerServiceStatus?

    companion object {
        // Implementations register under this id in plugin.xml.
        private val EP_NAME = ExtensionPointName.create<DockerRuntimeStatusProvider>(
            "com.telsaria.ampintellij.docker.runtimeStatusProvider"
        )

        fun isComposeFileRunning(psiFile: PsiFile): Boolean {
            // With no provider registered, compose files are reported as not running.
            return getExtension()?.isComposeFileRunning(psiFile) ?: false
        }

        fun getComposeServiceStatus(psiFile: PsiFile, serviceName: String): DockerServiceStatus? {
            // With no provider registered, every service status is null.
            return getExtension()?.getComposeServiceStatus(psiFile, serviceName)
        }

        private fun getExtension(): DockerRuntimeStatusProvider? {
            // Only the first registered provider is consulted; any others are ignored.
            return EP_NAME.extensionList.firstOrNull()
        }
    }
}
