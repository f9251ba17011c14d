// Stand-in for the IntelliJ Platform's RunConfigurationModule: the module a configuration runs in.
package com.intellij.execution.configurations;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RunConfigurationModule {
    private final Project project;
    private String moduleName;

    public RunConfigurationModule(@NotNull Project project) {
        this.project = project;
    }

    public @NotNull Project getProject() {
        return project;
    }

    public @Nullable Module getModule() {
        return moduleName == null ? null : ModuleManager.getInstance(project).findModuleByName(moduleName);
    }

    public void setModule(@Nullable Module module) {
        moduleName = module == null ? null : module.getName();
    }

    public @Nullable String getModuleName() {
        return moduleName;
    }

    public void setModuleName(@Nullable String moduleName) {
        this.moduleName = moduleName;
    }
}
