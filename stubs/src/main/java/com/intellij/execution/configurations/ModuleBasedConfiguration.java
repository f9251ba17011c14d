// Stand-in for the IntelliJ Platform's ModuleBasedConfiguration: a configuration that runs in a module.
package com.intellij.execution.configurations;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ModuleBasedConfiguration<T extends RunConfigurationModule, O> extends LocatableConfigurationBase<O> {
    private final T configurationModule;

    protected ModuleBasedConfiguration(@Nullable String name, @NotNull T configurationModule, @NotNull ConfigurationFactory factory) {
        super(configurationModule.getProject(), factory, name);
        this.configurationModule = configurationModule;
    }

    public @NotNull T getConfigurationModule() {
        return configurationModule;
    }

    public void setModule(@Nullable Module module) {
        configurationModule.setModule(module);
    }

    public Module @NotNull [] getModules() {
        Module module = configurationModule.getModule();
        return module == null ? Module.EMPTY_ARRAY : new Module[]{module};
    }
}
