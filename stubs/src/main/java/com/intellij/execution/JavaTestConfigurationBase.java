// Stand-in for the IntelliJ Platform's JavaTestConfigurationBase: a Java run configuration that runs tests.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.JavaRunConfigurationModule;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JavaTestConfigurationBase extends JavaRunConfigurationBase {
    protected JavaTestConfigurationBase(@Nullable String name, @NotNull JavaRunConfigurationModule configurationModule,
                                        @NotNull ConfigurationFactory factory) {
        super(name, configurationModule, factory);
    }
}
