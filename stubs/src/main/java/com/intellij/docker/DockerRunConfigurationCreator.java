// Stand-in for the IntelliJ Platform's DockerRunConfigurationCreator: makes a Docker run configuration for a source and a server.
package com.intellij.docker;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfigurationExtension;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerRunConfigurationCreator {
    private final Project myProject;
    private final RemoteServer<DockerCloudConfiguration> myDefaultServer;

    public DockerRunConfigurationCreator(@NotNull Project project, @Nullable RemoteServer<DockerCloudConfiguration> defaultServer) {
        myProject = project;
        myDefaultServer = defaultServer;
    }

    /** A new (not yet added) run configuration deploying the source with that configuration to the server. */
    @SuppressWarnings("unchecked")
    public @NotNull RunnerAndConfigurationSettings createConfiguration(@NotNull DeploymentSource source,
                                                                      @NotNull DockerDeploymentConfiguration configuration,
                                                                      @Nullable RemoteServer<DockerCloudConfiguration> server) {
        RunManager runManager = RunManager.getInstance(myProject);
        String name = DockerCloudType.getInstance().createDeploymentConfigurator(myProject).suggestConfigurationName(source, configuration);
        RunnerAndConfigurationSettings settings = runManager.createConfiguration(name == null ? source.getPresentableName() : name,
                DockerCloudType.getRunConfigurationType().getFactoryForType(source.getType()));
        DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration> runConfiguration =
                (DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration>) settings.getConfiguration();
        runConfiguration.setDeploymentSource(source);
        runConfiguration.setDeploymentConfiguration(configuration);
        RemoteServer<DockerCloudConfiguration> target = server != null ? server : myDefaultServer;
        runConfiguration.setServerName(target == null ? null : target.getName());
        for (DeployToServerRunConfigurationExtension extension : DeployToServerRunConfigurationExtension.EP_NAME.getExtensionList()) {
            if (extension.isApplicableFor(runConfiguration)) extension.extendCreatedConfiguration(runConfiguration);
        }
        return settings;
    }
}
