// Stand-in for the IntelliJ Platform's SimpleConfigurationType: a configuration type that is its own factory.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class SimpleConfigurationType extends ConfigurationFactory implements ConfigurationType {
    private final String id;
    private final String name;
    private final String description;
    private final NotNullLazyValue<Icon> icon;

    protected SimpleConfigurationType(@NotNull String id, @NotNull String name, @Nullable String description,
                                      @NotNull NotNullLazyValue<Icon> icon) {
        super((ConfigurationType) null);
        this.id = id;
        this.name = name;
        this.description = description;
        this.icon = icon;
    }

    @Override
    public @NotNull ConfigurationType getType() {
        return this;
    }

    @Override
    public abstract @NotNull RunConfiguration createTemplateConfiguration(@NotNull Project project);

    @Override
    public @NotNull String getId() {
        return id;
    }

    @Override
    public @NotNull String getDisplayName() {
        return name;
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public String getConfigurationTypeDescription() {
        return description;
    }

    @Override
    public Icon getIcon() {
        return icon.getValue();
    }

    @Override
    public ConfigurationFactory[] getConfigurationFactories() {
        return new ConfigurationFactory[]{this};
    }
}
