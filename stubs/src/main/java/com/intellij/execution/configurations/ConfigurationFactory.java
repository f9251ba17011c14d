// Stand-in for the IntelliJ Platform's ConfigurationFactory: makes run configurations of a type.
package com.intellij.execution.configurations;

import com.intellij.openapi.components.BaseState;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class ConfigurationFactory {
    private final ConfigurationType type;

    /** A type of null is for a type that is its own factory and overrides getType. */
    protected ConfigurationFactory(ConfigurationType type) {
        this.type = type;
    }

    public abstract @NotNull RunConfiguration createTemplateConfiguration(@NotNull Project project);

    public @NotNull RunConfiguration createConfiguration(@Nullable String name, @NotNull RunConfiguration template) {
        RunConfiguration configuration = template.clone();
        if (name != null) configuration.setName(name);
        return configuration;
    }

    public @NotNull String getId() {
        return getType().getId();
    }

    public @NotNull String getName() {
        return getType().getDisplayName();
    }

    public Icon getIcon() {
        return getType().getIcon();
    }

    public @NotNull ConfigurationType getType() {
        return type;
    }

    public boolean isApplicable(@NotNull Project project) {
        return true;
    }

    public @Nullable Class<? extends BaseState> getOptionsClass() {
        return null;
    }
}
