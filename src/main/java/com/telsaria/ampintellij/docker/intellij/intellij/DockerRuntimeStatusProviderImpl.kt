/*
 * Answers runtime questions about a compose file by asking the project's
 * DockerLocalServerRuntimesService for its runtimes and containers, then translating the IDE's
 * container status into DockerServiceStatus.
 */
package com.telsaria.ampintellij.docker.intellij.intellij

import com.telsaria.ampintellij.docker.container.DockerRuntimeStatusProvider
import com.telsaria.ampintellij.docker.container.DockerServiceStatus
import com.intellij.docker.DockerContainerStatus
import com.intellij.psi.PsiFile

class DockerRuntimeStatusProviderImpl : DockerRuntimeStatusProvider {

    override fun isComposeFileRunning(psiFile: PsiFile): Boolean {
        val composeFileRuntimes = DockerLocalServerRuntimesService.getInstance(psiFile.project)
            .getComposeFileRuntimes(psiFile)
        // True if any runtime tied to the file has a running service; no runtimes gives false.
        return composeFileRuntimes.any { it.isAnyServiceRunning }
    }

    override fun getComposeServiceStatus(psiFile: PsiFile, serviceName: String): DockerServiceStatus? {
        val container = DockerLocalServerRuntimesService.getInstance(psiFile.project)
            .getComposeServiceFirstRunningContainer(psiFile, serviceName) ?: return null
        // Only the four up states map to a status; any other container status returns null, the
        // same as having no running container.
        return when (container.status) {
            is DockerContainerStatus.Up.Healthy -> DockerServiceStatus.HEALTHY
            is DockerContainerStatus.Up.CheckHealthy -> DockerServiceStatus.CHECK_HEALTHY
            is DockerContainerStatus.Up.Running -> DockerServiceStatus.RUNNING
            is DockerContainerStatus.Up.Unhealthy -> DockerServiceStatus.UNHEALTHY
            else -> null
        }
    }
}
