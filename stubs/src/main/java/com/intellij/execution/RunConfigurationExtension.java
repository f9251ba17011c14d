// Stand-in for the IntelliJ Platform's RunConfigurationExtension: adds to the Java parameters of the runs it applies to (EP com.intellij.runConfigurationExtension).
package com.intellij.execution;

import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RunConfigurationExtension {
    public static final ExtensionPointName<RunConfigurationExtension> EP_NAME = ExtensionPointName.create("com.intellij.runConfigurationExtension");

    public abstract boolean isApplicableFor(@NotNull RunConfigurationBase<?> configuration);

    public abstract <T extends RunConfigurationBase<?>> void updateJavaParameters(@NotNull T configuration, @NotNull JavaParameters params,
                                                                                 @Nullable RunnerSettings runnerSettings) throws ExecutionException;

    /** Lets every applicable registered extension add to the parameters. */
    public static void patchAll(@NotNull RunConfigurationBase<?> configuration, @NotNull JavaParameters params,
                                @Nullable RunnerSettings runnerSettings) throws ExecutionException {
        for (RunConfigurationExtension extension : EP_NAME.getExtensionList()) {
            if (extension.isApplicableFor(configuration)) extension.updateJavaParameters(configuration, params, runnerSettings);
        }
    }
}
