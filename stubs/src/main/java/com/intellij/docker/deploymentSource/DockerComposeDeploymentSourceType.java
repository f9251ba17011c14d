// Stand-in for the IntelliJ Platform's DockerComposeDeploymentSourceType: Docker Compose files as what is deployed.
package com.intellij.docker.deploymentSource;

import com.intellij.docker.DockerDeploymentConfiguration;
import org.jetbrains.annotations.NotNull;

public class DockerComposeDeploymentSourceType extends DockerSingletonDeploymentSourceType {
    private static final DockerComposeDeploymentSourceType INSTANCE = new DockerComposeDeploymentSourceType();

    private DockerComposeDeploymentSourceType() { super("DockerComposeDeploymentSourceType", "Docker Compose"); }

    public static @NotNull DockerComposeDeploymentSourceType getInstance() { return INSTANCE; }

    /** Whether "up" builds the images first. */
    public void applyForceBuild(@NotNull DockerDeploymentConfiguration configuration, boolean forceBuild) {
        configuration.setForceBuild(forceBuild);
    }
}
