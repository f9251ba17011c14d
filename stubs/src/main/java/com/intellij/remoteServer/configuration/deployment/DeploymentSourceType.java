// Stand-in for the IntelliJ Platform's remote servers DeploymentSourceType: a kind of deployment source, by id.
package com.intellij.remoteServer.configuration.deployment;

import org.jetbrains.annotations.NotNull;

public abstract class DeploymentSourceType<S extends DeploymentSource> {
    private final String myId;

    protected DeploymentSourceType(@NotNull String id) { myId = id; }

    public final @NotNull String getId() { return myId; }
}
