// Stand-in for the IntelliJ Platform's remote servers DeploymentConfiguration: how a source is deployed to a server.
package com.intellij.remoteServer.configuration.deployment;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DeploymentConfiguration implements Cloneable {
    /** The process that deploys the source to the server; null when the configuration can't be run as a process. */
    public @Nullable GeneralCommandLine createCommandLine(@NotNull Project project, @NotNull DeploymentSource source,
                                                         @Nullable RemoteServer<?> server) {
        return null;
    }

    @Override
    public DeploymentConfiguration clone() {
        try {
            return (DeploymentConfiguration) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
