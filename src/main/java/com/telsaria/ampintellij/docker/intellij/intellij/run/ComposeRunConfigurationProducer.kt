package com.telsaria.ampintellij.docker.intellij.intellij.run

import com.telsaria.ampintellij.docker.compose.psi.ComposePatterns
import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.compose.psi.isDockerCompose
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.deployment.DockerRunConfigurationProducerBase
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType
import com.intellij.docker.setManySourceFiles
import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.actions.ConfigurationFromContext
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration
import com.intellij.util.containers.ContainerUtil
import org.jetbrains.yaml.psi.YAMLKeyValue

class ComposeRunConfigurationProducer : DockerRunConfigurationProducerBase() {

    override fun getConfigurationFactory(): ConfigurationFactory =
        DockerCloudType.getRunConfigurationType()
            .getFactoryForType(DockerComposeDeploymentSourceType.getInstance())

    override fun getDeploymentSourceType(psiFile: PsiFile): DockerSingletonDeploymentSourceType? =
        if (psiFile.isDockerCompose()) DockerComposeDeploymentSourceType.getInstance()
        else null

    /**
     * newly created deployment configurations must be updated
     * to add all services provided by the compose files
     * involved in the process of creating the deployment configuration
     */
    override fun setupConfigurationFromContext(
        configuration: DeployToServerRunConfiguration<*, DockerDeploymentConfiguration>,
        context: ConfigurationContext,
        sourceElement: Ref<PsiElement>
    ): Boolean {
        // A single selection goes through the base class path, which then calls
        // customizeConfiguration for one element.
        if (!context.containsMultipleSelection()) return super.setupConfigurationFromContext(
            configuration,
            context,
            sourceElement
        )

        // get selected PSI elements
        val psiElements = LangDataKeys.PSI_ELEMENT_ARRAY.getData(context.dataContext) ?: emptyArray()
        // Nothing selected means there is no compose context to build from, so no configuration is
        // offered.
        if (psiElements.isEmpty()) return false

        // get their PSI files
        val psiFiles = psiElements
            .mapNotNull { it.originalElement?.containingFile }
            .distinct()
        if (psiFiles.isEmpty()) return false

        // obtain the deployment source type of each file; all files must share a single one
        val sourceTypes = psiFiles
            .map { psiFile -> getDeploymentSourceType(psiFile) }
            .distinct()
        // Files with no source type count as null, so the count is 2 or more when the selection
        // mixes kinds and a lone null means none is a compose file; both are refused.
        if (sourceTypes.size != 1) return false

        // create a deployment source based on the selected type
        val deploymentSource = sourceTypes.first()?.singletonSource ?: return false

        // create default deployment configurator
        val project = context.project
        val configurator = DockerCloudType.getInstance().createDeploymentConfigurator(project)

        // create a default deployment configuration for the deployment source
        val deploymentConfig = configurator.createDefaultConfiguration(deploymentSource)

        // add compose files involved in the process
        deploymentConfig.setManySourceFiles(project, psiFiles.map { VfsUtilCore.virtualToIoFile(it.virtualFile) })

        // add related services to the configuration
        customize(deploymentConfig, psiElements.toList())

        // set the generated deployment source and the configuration to the run configuration
        configuration.deploymentSource = deploymentSource
        // The source and the configuration are assigned together so the run configuration never
        // pairs the new source with the old settings.
        configuration.deploymentConfiguration = deploymentConfig

        // calculate a suitable name for the run configuration
        configurator.suggestConfigurationName(deploymentSource, deploymentConfig)?.let { suggestedName ->
            configuration.name = suggestedName
        }

        // set the first docker account as the server name of the run configuration
        val server = findFirstDockerAccount()
        // With no Docker server registered, the server name becomes null and the user has to pick
        // a server.
        configuration.serverName = server?.name

        return true
    }

    override fun customizeConfiguration(configuration: DockerDeploymentConfiguration, psi: PsiElement, file: PsiFile) {
        customize(configuration, listOf(psi))
    }

    /**
     * Replaces, rather than merges, the service list, so a reused configuration keeps no services
     * from an earlier context.
     */
    private fun customize(configuration: DockerDeploymentConfiguration, psiElements: List<PsiElement>) {
        // Selecting a whole file contributes all its services and selecting a node contributes
        // one; the same service reached twice is listed once.
        val servicePsiElementNames = psiElements
            .flatMap { psi -> findComposeServiceNames(psi) }
            .distinct()

        configuration.services.clear()
        configuration.services.addAll(servicePsiElementNames)

        // run with build option enabled.
        DockerComposeDeploymentSourceType.getInstance().applyForceBuild(configuration, true)
    }

    /** does not support run configurations over multiple selected nodes. */
    override fun isConfigurationFromContext(
        configuration: DeployToServerRunConfiguration<*, DockerDeploymentConfiguration>,
        context: ConfigurationContext
    ): Boolean {
        // A multi-selection never matches an existing configuration, so a new one is always
        // produced for it.
        return if (context.containsMultipleSelection()) false else super.isConfigurationFromContext(configuration, context)
    }

    override fun isConfigurationFromContext(
        configuration: DockerDeploymentConfiguration,
        contextPsi: PsiElement,
        contextFile: PsiFile
    ): Boolean {
        // Matching the file alone is not enough: each service gets its own configuration, so the
        // service must also match.
        return super.isConfigurationFromContext(configuration, contextPsi, contextFile)
            && isForTheSameService(configuration, contextPsi)
    }

    /**
     * Configurations from this producer always take precedence over those from other producers for
     * the same context.
     */
    override fun shouldReplace(self: ConfigurationFromContext, other: ConfigurationFromContext): Boolean = true

    companion object {

        private fun isForTheSameService(configuration: DockerDeploymentConfiguration, psi: PsiElement): Boolean {
            val expectedService = findComposeServiceName(psi)
            val actualServices = configuration.services

            // A context outside any service matches only a configuration with no services, i.e.
            // one for the whole file. Inside a service, the configuration must hold exactly that
            // one service.
            return if (expectedService == null) actualServices.isEmpty()
            else actualServices.size == 1 && actualServices.contains(expectedService)
        }

        /**
         * Walks up the enclosing YAML key-values, starting with the element itself, until one
         * matches the compose service pattern. For a key nested under a service, the service's key
         * text is returned. Gives null when no ancestor matches.
         */
        private fun findComposeServiceName(contextPsi: PsiElement): String? {
            var keyValue = getParentKeyValueOrSelf(contextPsi)
            while (keyValue != null) {
                if (ComposePatterns.service.accepts(keyValue)) return keyValue.keyText

                keyValue = getParentKeyValue(keyValue)
            }

            return null
        }

        /**
         * A non-compose file or an element outside any service yields an empty list, never null.
         */
        private fun findComposeServiceNames(contextPsi: PsiElement): List<String> {
            return when (contextPsi) {
                is PsiFile -> contextPsi.asComposeFile()?.getServiceNames()
                else -> findComposeServiceName(contextPsi)?.let { listOf(it) }
            } ?: emptyList()
        }

        private fun getParentKeyValueOrSelf(psi: PsiElement) =
            PsiTreeUtil.getParentOfType(psi, YAMLKeyValue::class.java, false)

        private fun getParentKeyValue(psi: PsiElement) =
            PsiTreeUtil.getParentOfType(psi, YAMLKeyValue::class.java, true)

        /**
         * Takes the first Docker server in the manager's order; null when there is none.
         */
        private fun findFirstDockerAccount(): RemoteServer<DockerCloudConfiguration>? {
            val servers = RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance())
            return ContainerUtil.getFirstItem(servers)
        }
    }

}
