// Stand-in for the IntelliJ Platform's DockerCloudType: the Docker server type, its deployment configurator and run configuration type.
package com.intellij.docker;

import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfigurator;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerConfigurationType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerCloudType extends ServerType<DockerCloudConfiguration> {
    private static final DockerCloudType INSTANCE = new DockerCloudType();
    private static DeployToServerConfigurationType ourRunConfigurationType;

    protected DockerCloudType() { super("docker"); }

    public static @NotNull DockerCloudType getInstance() { return INSTANCE; }

    public static synchronized @NotNull DeployToServerConfigurationType getRunConfigurationType() {
        if (ourRunConfigurationType == null) ourRunConfigurationType = new DeployToServerConfigurationType(INSTANCE);
        return ourRunConfigurationType;
    }

    @Override public @NotNull String getPresentableName() { return "Docker"; }

    @Override public @NotNull DockerCloudConfiguration createDefaultConfiguration() { return new DockerCloudConfiguration(); }

    @Override
    public @NotNull DeploymentConfigurator<DockerDeploymentConfiguration, RemoteServer<DockerCloudConfiguration>> createDeploymentConfigurator(
            @NotNull Project project) {
        return new DeploymentConfigurator<>() {
            @Override public @NotNull DockerDeploymentConfiguration createDefaultConfiguration(@NotNull DeploymentSource source) {
                DockerDeploymentConfiguration configuration = new DockerDeploymentConfiguration();
                if (source.getType() instanceof DockerSingletonDeploymentSourceType type) type.initConfiguration(configuration);
                return configuration;
            }

            @Override public @Nullable String suggestConfigurationName(@NotNull DeploymentSource source,
                                                                      @NotNull DockerDeploymentConfiguration configuration) {
                String path = configuration.getSourceFilePath();
                return path == null || path.isEmpty() ? source.getPresentableName() : path.substring(path.lastIndexOf('/') + 1);
            }
        };
    }
}
