// Stand-in for the IntelliJ Platform's RunnerAndConfigurationSettingsImpl: holds a configuration and its flags.
package com.intellij.execution.impl;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RunnerAndConfigurationSettingsImpl implements RunnerAndConfigurationSettings {
    private final RunConfiguration configuration;
    private final ConfigurationFactory factory;
    private boolean temporary;
    private String folderName;

    public RunnerAndConfigurationSettingsImpl(@NotNull RunConfiguration configuration, @NotNull ConfigurationFactory factory) {
        this.configuration = configuration;
        this.factory = factory;
    }

    @Override
    public @NotNull RunConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public @NotNull ConfigurationFactory getFactory() {
        return factory;
    }

    @Override
    public @NotNull ConfigurationType getType() {
        return factory.getType();
    }

    @Override
    public @NotNull String getName() {
        return configuration.getName();
    }

    @Override
    public void setName(@NotNull String name) {
        configuration.setName(name);
    }

    @Override
    public boolean isTemporary() {
        return temporary;
    }

    @Override
    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    @Override
    public @Nullable String getFolderName() {
        return folderName;
    }

    @Override
    public void setFolderName(@Nullable String folderName) {
        this.folderName = folderName;
    }

    @Override
    public @NotNull String getUniqueID() {
        return getType().getId() + "." + getName();
    }

    @Override
    public String toString() {
        return getName();
    }
}
