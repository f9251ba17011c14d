// Stand-in for the IntelliJ Platform's RunConfiguration: a named, editable way to run something in a project.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RunConfiguration extends RunProfile, Cloneable {
    @Nullable ConfigurationFactory getFactory();

    default @NotNull ConfigurationType getType() {
        ConfigurationFactory factory = getFactory();
        // Throws without a factory; the IntelliJ Platform returns its unknown configuration type
        // instead.
        if (factory == null) throw new IllegalStateException("No factory for " + getName());
        return factory.getType();
    }

    void setName(@NotNull String name);

    @NotNull Project getProject();

    @NotNull SettingsEditor<? extends RunConfiguration> getConfigurationEditor();

    RunConfiguration clone();

    default void checkConfiguration() throws RuntimeConfigurationException {
    }
}
