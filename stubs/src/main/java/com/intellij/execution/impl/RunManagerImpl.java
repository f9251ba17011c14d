// Stand-in for the IntelliJ Platform's RunManagerImpl: keeps a project's run configurations in memory, one per unique id.
package com.intellij.execution.impl;

import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Service(Service.Level.PROJECT)
public final class RunManagerImpl extends RunManagerEx {
    private final Project project;
    private final List<RunnerAndConfigurationSettings> settings = new CopyOnWriteArrayList<>();
    private RunnerAndConfigurationSettings selected;

    public RunManagerImpl(@NotNull Project project) {
        this.project = project;
    }

    @Override
    public @NotNull List<RunnerAndConfigurationSettings> getAllSettings() {
        return new ArrayList<>(settings);
    }

    @Override
    public @NotNull List<RunConfiguration> getAllConfigurationsList() {
        List<RunConfiguration> result = new ArrayList<>();
        for (RunnerAndConfigurationSettings s : settings) result.add(s.getConfiguration());
        return result;
    }

    @Override
    public @NotNull RunnerAndConfigurationSettings createConfiguration(@NotNull String name, @NotNull ConfigurationFactory factory) {
        // A fresh template is built on every call, so edits to the project's stored template never
        // reach new configurations, unlike the IntelliJ Platform.
        RunConfiguration configuration = factory.createConfiguration(name, factory.createTemplateConfiguration(project));
        return new RunnerAndConfigurationSettingsImpl(configuration, factory);
    }

    @Override
    public @NotNull RunnerAndConfigurationSettings createConfiguration(@NotNull RunConfiguration runConfiguration,
                                                                      @NotNull ConfigurationFactory factory) {
        return new RunnerAndConfigurationSettingsImpl(runConfiguration, factory);
    }

    @Override
    public synchronized void addConfiguration(@NotNull RunnerAndConfigurationSettings configuration) {
        for (int i = 0; i < settings.size(); i++) {
            RunnerAndConfigurationSettings s = settings.get(i);
            if (!s.getUniqueID().equals(configuration.getUniqueID())) continue;
            settings.set(i, configuration);
            if (selected == s) selected = configuration;
            return;
        }
        settings.add(configuration);
    }

    @Override
    public void removeConfiguration(@Nullable RunnerAndConfigurationSettings configuration) {
        settings.remove(configuration);
        if (selected == configuration) selected = null;
    }

    @Override
    public @Nullable RunnerAndConfigurationSettings getSelectedConfiguration() {
        return selected;
    }

    @Override
    public void setSelectedConfiguration(@Nullable RunnerAndConfigurationSettings configuration) {
        if (configuration != null) addConfiguration(configuration);
        selected = configuration;
    }

    @Override
    public @Nullable RunnerAndConfigurationSettings findConfigurationByName(@Nullable String name) {
        for (RunnerAndConfigurationSettings s : settings) {
            if (s.getName().equals(name)) return s;
        }
        return null;
    }
}
