// Stand-in for the IntelliJ Platform's DockerRunConfig: an existing Docker run configuration with its deployment settings.
package com.intellij.docker.deployment;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remoteServer.configuration.deployment.DeploymentSourceType;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DockerRunConfig {
    private final RunnerAndConfigurationSettings mySettings;
    private final DockerDeploymentConfiguration myDeploymentConfiguration;

    public DockerRunConfig(@NotNull RunnerAndConfigurationSettings settings, @NotNull DockerDeploymentConfiguration configuration) {
        mySettings = settings;
        myDeploymentConfiguration = configuration;
    }

    public @NotNull RunnerAndConfigurationSettings getSettings() { return mySettings; }

    public @NotNull DockerDeploymentConfiguration getDeploymentConfiguration() { return myDeploymentConfiguration; }

    public static final class Wrapper {
        private Wrapper() {}

        /** The project's Docker run configurations of that source type whose source file is the given file. */
        public static @NotNull List<DockerRunConfig> dockerConfigs(@NotNull Project project, @NotNull VirtualFile file,
                                                                   @NotNull DeploymentSourceType<?> sourceType) {
            List<DockerRunConfig> result = new ArrayList<>();
            for (RunnerAndConfigurationSettings settings : RunManager.getInstance(project).getAllSettings()) {
                if (!(settings.getConfiguration() instanceof DeployToServerRunConfiguration<?, ?> configuration)) continue;
                if (configuration.getDeploymentSource() == null || configuration.getDeploymentSource().getType() != sourceType) continue;
                if (!(configuration.getDeploymentConfiguration() instanceof DockerDeploymentConfiguration docker)) continue;
                String path = docker.getSourceFilePath();
                if (path == null) continue;
                File source = new File(path).isAbsolute() || project.getBasePath() == null ? new File(path) : new File(project.getBasePath(), path);
                if (source.toPath().normalize().equals(file.toNioPath().normalize())) result.add(new DockerRunConfig(settings, docker));
            }
            return result;
        }
    }
}
