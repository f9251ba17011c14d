// Stand-in for the IntelliJ Platform's DeployToServerRunConfigurationExtension: adjusts deployment run configurations and their processes.
package com.intellij.remoteServer.impl.configuration.deployment;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DeployToServerRunConfigurationExtension {
    public static final ExtensionPointName<DeployToServerRunConfigurationExtension> EP_NAME =
            ExtensionPointName.create("com.intellij.remoteServer.deploymentConfiguration.extension");

    public abstract boolean isApplicableFor(@NotNull DeployToServerRunConfiguration<?, ?> configuration);

    public abstract boolean isEnabledFor(@NotNull DeployToServerRunConfiguration<?, ?> applicableConfiguration,
                                         @Nullable RunnerSettings runnerSettings);

    public void patchCommandLine(@NotNull DeployToServerRunConfiguration<?, ?> configuration, @Nullable RunnerSettings runnerSettings,
                                 @NotNull GeneralCommandLine cmdLine, @NotNull String runnerId) {
    }

    public void extendCreatedConfiguration(@NotNull DeployToServerRunConfiguration<?, ?> configuration) {
    }
}
