// Stand-in for the IntelliJ Platform's remote servers ServerType: a kind of server (Docker, a cloud) and its configurations.
package com.intellij.remoteServer;

import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.ServerConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfigurator;
import org.jetbrains.annotations.NotNull;

public abstract class ServerType<C extends ServerConfiguration> {
    private final String myId;

    protected ServerType(@NotNull String id) { myId = id; }

    public @NotNull String getId() { return myId; }

    public abstract @NotNull String getPresentableName();

    public abstract @NotNull C createDefaultConfiguration();

    public abstract @NotNull DeploymentConfigurator<?, RemoteServer<C>> createDeploymentConfigurator(@NotNull Project project);
}
