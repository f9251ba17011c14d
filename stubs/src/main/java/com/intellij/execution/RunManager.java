// Stand-in for the IntelliJ Platform's RunManager: the run configurations of a project.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public abstract class RunManager {
    public static @NotNull RunManager getInstance(@NotNull Project project) {
        return RunManagerEx.getInstanceEx(project);
    }

    public abstract @NotNull List<RunnerAndConfigurationSettings> getAllSettings();

    public abstract @NotNull List<RunConfiguration> getAllConfigurationsList();

    public abstract @NotNull RunnerAndConfigurationSettings createConfiguration(@NotNull String name, @NotNull ConfigurationFactory factory);

    public abstract @NotNull RunnerAndConfigurationSettings createConfiguration(@NotNull RunConfiguration runConfiguration,
                                                                               @NotNull ConfigurationFactory factory);

    public abstract void addConfiguration(@NotNull RunnerAndConfigurationSettings settings);

    public abstract void removeConfiguration(@Nullable RunnerAndConfigurationSettings settings);

    public abstract @Nullable RunnerAndConfigurationSettings getSelectedConfiguration();

    public abstract void setSelectedConfiguration(@Nullable RunnerAndConfigurationSettings configuration);

    public abstract @Nullable RunnerAndConfigurationSettings findConfigurationByName(@Nullable String name);
}
