/*
 * Builds a new Docker run configuration for a Dockerfile without registering it in the project. It
 * starts from the default configuration for the Dockerfile deployment source. It then fills in the
 * source path, the context folder and an image tag suggested from a Spring Boot module, marks it
 * build-only, and wraps it as run settings. The three setters each change the same configuration
 * object, and any of them may leave its field at the default. Callers decide whether to show, add
 * or run the result.
 */
package com.telsaria.ampsbb.docker.intellij.actions

import com.telsaria.ampintellij.module.HModuleManager
import com.telsaria.ampsbb.docker.util.suggestServiceName
import com.telsaria.ampsbb.structure.ModuleProvider
import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.DockerRunConfigurationCreator
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType
import com.intellij.docker.dockerFile.DockerPsiFile
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.openapi.module.ModuleUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.remoteServer.configuration.RemoteServersManager
import java.io.File

object DockerfileRunConfigurationCreator {

    fun createRunConfiguration(project: Project, dockerfile: VirtualFile): RunnerAndConfigurationSettings {
        val source = DockerFileDeploymentSourceType.getInstance().singletonSource
        val config = DockerCloudType.getInstance().createDeploymentConfigurator(project)
            .createDefaultConfiguration(source)
        setSourceFile(project, config, dockerfile)
        setContextFolder(project, config, dockerfile)
        setSuggestedName(project, config, dockerfile)
        config.isBuildOnly = true

        val creator = DockerRunConfigurationCreator(project, null)
        // The server is the first Docker server RemoteServersManager knows of, or null when none
        // is configured.
        return creator.createConfiguration(
            source, config,
            RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance()).firstOrNull()
        )
    }

    /**
     * Stored relative to the project base with forward slashes: base /work/app and file
     * /work/app/service/Dockerfile give "service/Dockerfile"; with no base path, or when no
     * relative path can be found, the absolute path is used.
     */
    private fun setSourceFile(project: Project, config: DockerDeploymentConfiguration, dockerfile: VirtualFile) {
        val file = VfsUtilCore.virtualToIoFile(dockerfile)
        val basePath = project.basePath
        val relativePath = if (basePath != null)
            FileUtil.getRelativePath(File(basePath), file) ?: file.absolutePath
        else file.absolutePath
        config.sourceFilePath = FileUtil.toSystemIndependentName(relativePath)
    }

    private fun setContextFolder(project: Project, config: DockerDeploymentConfiguration, dockerfile: VirtualFile) {
        val psiFile = PsiManager.getInstance(project).findFile(dockerfile)
        // The context folder is set to "." only when PSI resolves the file as a DockerPsiFile;
        // otherwise the default is kept.
        if (psiFile is DockerPsiFile) {
            config.contextFolderPath = "."
        }
    }

    /**
     * The tag comes from walking module, then HModule, then its main module, then the Spring Boot
     * module found by ModuleProvider, then the service name that module suggests; if any step
     * gives null, the method returns and the tags stay at their default.
     */
    private fun setSuggestedName(project: Project, config: DockerDeploymentConfiguration, dockerfile: VirtualFile) {
        val module = ModuleUtil.findModuleForFile(dockerfile, project) ?: return
        val hModule = HModuleManager.getInstance(project).getHModule(module)
        val mainModule = hModule.mainModule ?: return
        val springBootModule = ModuleProvider.getInstance(project).findSpringBootModule(mainModule) ?: return
        val name = springBootModule.suggestServiceName() ?: return
        config.setAllImageTagsJoined(name)
    }
}
