// Stand-in for the IntelliJ Platform's remote servers DeploymentConfigurator: makes deployment configurations of a server type.
package com.intellij.remoteServer.configuration.deployment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DeploymentConfigurator<D extends DeploymentConfiguration, S> {
    public abstract @NotNull D createDefaultConfiguration(@NotNull DeploymentSource source);

    /** A name for a run configuration of that deployment, or null for the default. */
    public @Nullable String suggestConfigurationName(@NotNull DeploymentSource source, @NotNull D configuration) {
        return source.getPresentableName();
    }
}
