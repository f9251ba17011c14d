// Stand-in for the IntelliJ Platform's DockerDeploymentConfiguration: what a Docker run configuration builds and runs.
package com.intellij.docker;

import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType;
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DockerDeploymentConfiguration extends DeploymentConfiguration {
    private String mySourceFilePath;
    private List<String> mySourceFilePaths = new ArrayList<>();
    private String myContextFolderPath;
    private List<String> myImageTags = new ArrayList<>();
    private List<String> myServices = new ArrayList<>();
    private boolean myBuildOnly;
    private boolean myForceBuild;

    /** The Dockerfile or compose file, relative to the project's base dir or absolute. */
    public @Nullable String getSourceFilePath() { return mySourceFilePath; }

    public void setSourceFilePath(@Nullable String path) { mySourceFilePath = path; }

    /** More compose files (the first is the source file). */
    public @NotNull List<String> getSourceFilePaths() { return mySourceFilePaths; }

    public void setSourceFilePaths(@NotNull List<String> paths) {
        mySourceFilePaths = new ArrayList<>(paths);
        mySourceFilePath = paths.isEmpty() ? null : paths.get(0);
    }

    public @Nullable String getContextFolderPath() { return myContextFolderPath; }

    public void setContextFolderPath(@Nullable String path) { myContextFolderPath = path; }

    public @NotNull List<String> getSeparateImageTags() { return myImageTags; }

    /** Image tags separated by commas. */
    public void setAllImageTagsJoined(@NotNull String tags) {
        myImageTags = new ArrayList<>(Arrays.stream(tags.split(",")).map(String::trim).filter(t -> !t.isEmpty()).toList());
    }

    /** Compose services to run; empty for all. */
    public @NotNull List<String> getServices() { return myServices; }

    public boolean isBuildOnly() { return myBuildOnly; }

    public void setBuildOnly(boolean buildOnly) { myBuildOnly = buildOnly; }

    public boolean isForceBuild() { return myForceBuild; }

    public void setForceBuild(boolean forceBuild) { myForceBuild = forceBuild; }

    /** "docker build" for a Dockerfile (and "docker run" of its first tag unless build only); "docker compose up" for compose files. */
    @Override
    public @Nullable GeneralCommandLine createCommandLine(@NotNull Project project, @NotNull DeploymentSource source,
                                                         @Nullable RemoteServer<?> server) {
        if (mySourceFilePath == null) return null;
        List<String> command = new ArrayList<>();
        command.add("docker");
        if (source.getType() instanceof DockerComposeDeploymentSourceType) {
            command.add("compose");
            for (String file : mySourceFilePaths.isEmpty() ? List.of(mySourceFilePath) : mySourceFilePaths) {
                command.add("-f");
                command.add(file);
            }
            command.addAll(List.of("up", "-d"));
            if (myForceBuild) command.add("--build");
            command.addAll(myServices);
        } else if (source.getType() instanceof DockerFileDeploymentSourceType) {
            if (myBuildOnly || myImageTags.isEmpty()) {
                command.addAll(List.of("build", "-f", mySourceFilePath));
                for (String tag : myImageTags) command.addAll(List.of("-t", tag));
                command.add(myContextFolderPath == null ? "." : myContextFolderPath);
            } else {
                command = new ArrayList<>(List.of("sh", "-c", "docker build -f \"$1\" -t \"$2\" \"$3\" && docker run --rm \"$2\"", "docker",
                        mySourceFilePath, myImageTags.get(0), myContextFolderPath == null ? "." : myContextFolderPath));
            }
        } else {
            return null;
        }
        GeneralCommandLine commandLine = new GeneralCommandLine(command);
        if (project.getBasePath() != null) commandLine.setWorkDirectory(project.getBasePath());
        if (server != null && server.getConfiguration() instanceof DockerCloudConfiguration docker && !docker.getApiUrl().isEmpty()) {
            commandLine.getEnvironment().put("DOCKER_HOST", docker.getApiUrl());
        }
        return commandLine;
    }

    @Override
    public DockerDeploymentConfiguration clone() {
        DockerDeploymentConfiguration copy = (DockerDeploymentConfiguration) super.clone();
        copy.mySourceFilePaths = new ArrayList<>(mySourceFilePaths);
        copy.myImageTags = new ArrayList<>(myImageTags);
        copy.myServices = new ArrayList<>(myServices);
        return copy;
    }
}
