/*
 * Builds and recognizes Docker Compose run configurations from a position in a compose YAML file.
 * getDeploymentSourceType decides whether the file qualifies. customizeConfiguration then limits
 * the configuration to the service enclosing the position, or to no service at all, and forces a
 * build. isConfigurationFromContext applies the same service rule when matching existing
 * configurations. The companion helpers find the service by climbing YAMLKeyValue ancestors until
 * ComposePatterns.service accepts one.
 */
package com.telsaria.ampintellij.docker.compose.run

import com.telsaria.ampintellij.docker.compose.psi.ComposePatterns
import com.telsaria.ampintellij.docker.compose.psi.isDockerCompose
import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.deployment.DockerRunConfigurationProducerBase
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType
import com.intellij.execution.actions.ConfigurationFromContext
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLKeyValue

class ComposeRunConfigurationProducer : DockerRunConfigurationProducerBase() {

    override fun getConfigurationFactory(): ConfigurationFactory =
        DockerCloudType.getRunConfigurationType().getFactoryForType(DockerComposeDeploymentSourceType.getInstance())

    /**
     * Only files for which isDockerCompose holds get the compose source type; any other file
     * yields null.
     */
    override fun getDeploymentSourceType(psiFile: PsiFile): DockerSingletonDeploymentSourceType? =
        if (psiFile.isDockerCompose()) DockerComposeDeploymentSourceType.getInstance() else null

    override fun customizeConfiguration(configuration: DockerDeploymentConfiguration, psi: PsiElement, file: PsiFile) {
        // Clearing first ensures no earlier services survive, so the list ends with exactly one
        // service, or stays empty when the position is outside every service.
        configuration.services.clear()
        findComposeServiceName(psi)?.let { configuration.services.add(it) }

        // Forced build is switched on here, just as the extension does for newly created
        // configurations.
        DockerComposeDeploymentSourceType.getInstance().applyForceBuild(configuration, true)
    }

    override fun isConfigurationFromContext(
        configuration: DockerDeploymentConfiguration,
        contextPsi: PsiElement,
        contextFile: PsiFile
    ): Boolean =
        super.isConfigurationFromContext(configuration, contextPsi, contextFile)
            && isForTheSameService(configuration, contextPsi)

    // always prefers this configuration over other ones created from the same context
    override fun shouldReplace(self: ConfigurationFromContext, other: ConfigurationFromContext): Boolean = true

    companion object {
        /**
         * This rule mirrors customizeConfiguration. With no enclosing service the list must be
         * empty; otherwise it must be exactly that one name. For example, a position in web
         * checked against services [web, db] gives false.
         */
        private fun isForTheSameService(configuration: DockerDeploymentConfiguration, psi: PsiElement): Boolean {
            val expectedService = findComposeServiceName(psi)
            val actualServices = configuration.services

            return if (expectedService == null)
                actualServices.isEmpty()
            else
                actualServices.size == 1 && actualServices.contains(expectedService)
        }

        private fun findComposeServiceName(contextPsi: PsiElement): String? {
            // The lookup is inclusive, so contextPsi itself counts if it is a key-value.
            var keyValue: YAMLKeyValue? = getParentKeyValueOrSelf(contextPsi)
            while (keyValue != null) {
                // The walk goes outward, so the innermost accepted key-value wins. A position
                // under web's image key checks image first, then web.
                if (ComposePatterns.service.accepts(keyValue)) {
                    return keyValue.keyText
                }
                keyValue = getParentKeyValue(keyValue)
            }
            // Running out of ancestors without a match yields null.
            return null
        }

        private fun getParentKeyValueOrSelf(psi: PsiElement): YAMLKeyValue? =
            PsiTreeUtil.getParentOfType(psi, YAMLKeyValue::class.java, false)

        /**
         * Strict lookup, so the walk moves past the current key-value instead of finding it again
         * and looping forever.
         */
        private fun getParentKeyValue(psi: PsiElement): YAMLKeyValue? =
            PsiTreeUtil.getParentOfType(psi, YAMLKeyValue::class.java, true)
    }
}
