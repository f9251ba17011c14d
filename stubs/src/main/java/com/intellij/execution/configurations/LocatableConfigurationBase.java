// Stand-in for the IntelliJ Platform's LocatableConfigurationBase: a configuration that can name itself.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LocatableConfigurationBase<T> extends RunConfigurationBase<T> implements LocatableConfiguration {
    private boolean generatedName;

    protected LocatableConfigurationBase(@NotNull Project project, @NotNull ConfigurationFactory factory, @Nullable String name) {
        super(project, factory, name);
    }

    protected LocatableConfigurationBase(@NotNull Project project, @NotNull ConfigurationFactory factory) {
        super(project, factory, null);
    }

    @Override
    public @Nullable String suggestedName() {
        return null;
    }

    public void setGeneratedName() {
        String suggested = suggestedName();
        if (suggested != null) setName(suggested);
        generatedName = true;
    }

    @Override
    public boolean isGeneratedName() {
        return generatedName;
    }
}
