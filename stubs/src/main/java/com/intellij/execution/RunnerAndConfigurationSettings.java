// Stand-in for the IntelliJ Platform's RunnerAndConfigurationSettings: a run configuration as the run manager keeps it.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RunnerAndConfigurationSettings {
    @NotNull RunConfiguration getConfiguration();

    @NotNull ConfigurationFactory getFactory();

    @NotNull ConfigurationType getType();

    @NotNull String getName();

    void setName(@NotNull String name);

    boolean isTemporary();

    void setTemporary(boolean temporary);

    @Nullable String getFolderName();

    void setFolderName(@Nullable String folderName);

    @NotNull String getUniqueID();
}
