// Stand-in for the IntelliJ Platform's DockerSingletonDeploymentSourceType: a Docker source type with one source of its own (a Dockerfile, compose files).
package com.intellij.docker.deploymentSource;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.configuration.deployment.DeploymentSourceType;
import org.jetbrains.annotations.NotNull;

public abstract class DockerSingletonDeploymentSourceType extends DeploymentSourceType<DeploymentSource> {
    private final DeploymentSource mySource;

    protected DockerSingletonDeploymentSourceType(@NotNull String id, @NotNull String presentableName) {
        super(id);
        DockerSingletonDeploymentSourceType type = this;
        mySource = new DeploymentSource() {
            @Override public @NotNull String getPresentableName() { return presentableName; }

            @Override public @NotNull DeploymentSourceType<?> getType() { return type; }
        };
    }

    public @NotNull DeploymentSource getSingletonSource() { return mySource; }

    /** Sets a new configuration of this source type to its defaults. */
    public void initConfiguration(@NotNull DockerDeploymentConfiguration configuration) {
    }
}
