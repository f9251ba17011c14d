/*
 * Extends Docker deploy-to-server run configurations that deploy a Docker Compose source. It
 * applies only when both the Docker deployment configuration and the compose source type are
 * present, and is then always enabled. It leaves the command line untouched and switches on forced
 * build for each configuration it extends on creation.
 */
package com.telsaria.ampintellij.docker.compose.run

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfigurationExtension

class ComposeRunConfigurationExtension : DeployToServerRunConfigurationExtension() {

    override fun isApplicableFor(configuration: DeployToServerRunConfiguration<*, *>): Boolean {
        // Both checks must hold, so a Docker configuration with any other source type is not
        // applicable.
        return configuration.deploymentConfiguration is DockerDeploymentConfiguration &&
            configuration.deploymentSource.type is DockerComposeDeploymentSourceType
    }

    override fun isEnabledFor(applicableConfiguration: DeployToServerRunConfiguration<*, *>, runnerSettings: RunnerSettings?): Boolean =
        true

    /**
     * The empty body passes the command line through unchanged.
     */
    override fun patchCommandLine(configuration: DeployToServerRunConfiguration<*, *>, runnerSettings:
    RunnerSettings?, cmdLine: GeneralCommandLine, runnerId: String) {
    }

    override fun extendCreatedConfiguration(configuration: DeployToServerRunConfiguration<*, *>) {
        (configuration.deploymentConfiguration as? DockerDeploymentConfiguration)?.apply {
            DockerComposeDeploymentSourceType.getInstance().applyForceBuild(this, true)
        }
    }
}
