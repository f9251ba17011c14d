// Stand-in for the IntelliJ Platform's JavaRunConfigurationModule: the module of a Java run configuration.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class JavaRunConfigurationModule extends RunConfigurationModule {
    private final boolean classesOnly;

    public JavaRunConfigurationModule(@NotNull Project project, boolean classesOnly) {
        super(project);
        this.classesOnly = classesOnly;
    }

    public boolean isClassesOnly() {
        return classesOnly;
    }
}
