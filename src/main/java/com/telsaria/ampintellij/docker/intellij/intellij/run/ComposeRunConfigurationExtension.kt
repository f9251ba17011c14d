/*
 * Hooks into the IDE's deploy-to-server run configurations and acts only when the deployment is a
 * Docker configuration with a compose source. For those, it switches on forced builds as soon as a
 * configuration is created and leaves the launched command line unchanged.
 */
package com.telsaria.ampintellij.docker.intellij.intellij.run

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfigurationExtension

class ComposeRunConfigurationExtension : DeployToServerRunConfigurationExtension() {

    override fun isApplicableFor(configuration: DeployToServerRunConfiguration<*, *>): Boolean {
        // Both checks must hold, so a Docker configuration with a non-compose source is not
        // handled here.
        return configuration.deploymentConfiguration is DockerDeploymentConfiguration
            && configuration.deploymentSource.type is DockerComposeDeploymentSourceType
    }

    override fun isEnabledFor(
        applicableConfiguration: DeployToServerRunConfiguration<*, *>,
        runnerSettings: RunnerSettings?
    ): Boolean {
        // Every applicable configuration counts as enabled, whatever the runner settings.
        return true
    }

    override fun patchCommandLine(
        configuration: DeployToServerRunConfiguration<*, *>,
        runnerSettings: RunnerSettings?,
        cmdLine: GeneralCommandLine,
        runnerId: String
    ) {
    }

    override fun extendCreatedConfiguration(configuration: DeployToServerRunConfiguration<*, *>) {
        // The as? cast ends the method early for any non-Docker deployment configuration, so
        // applyForceBuild only receives a Docker one.
        val dockerConfig = configuration.deploymentConfiguration as? DockerDeploymentConfiguration ?: return
        DockerComposeDeploymentSourceType.getInstance().applyForceBuild(dockerConfig, true)
    }
}
