// Stand-in for the IntelliJ Platform's remote servers DeploymentSource: what is deployed (a file, an artifact, a compose app).
package com.intellij.remoteServer.configuration.deployment;

import org.jetbrains.annotations.NotNull;

public interface DeploymentSource {
    @NotNull String getPresentableName();

    @NotNull DeploymentSourceType<?> getType();
}
