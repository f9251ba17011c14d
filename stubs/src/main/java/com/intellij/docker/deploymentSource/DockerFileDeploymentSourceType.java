// Stand-in for the IntelliJ Platform's DockerFileDeploymentSourceType: a Dockerfile as what is deployed.
package com.intellij.docker.deploymentSource;

import com.intellij.docker.DockerDeploymentConfiguration;
import org.jetbrains.annotations.NotNull;

public class DockerFileDeploymentSourceType extends DockerSingletonDeploymentSourceType {
    private static final DockerFileDeploymentSourceType INSTANCE = new DockerFileDeploymentSourceType();

    private DockerFileDeploymentSourceType() { super("DockerfileDeploymentSourceType", "Dockerfile"); }

    public static DockerFileDeploymentSourceType getInstance() { return INSTANCE; }

    @Override public void initConfiguration(@NotNull DockerDeploymentConfiguration configuration) {
        configuration.setContextFolderPath(".");
    }
}
