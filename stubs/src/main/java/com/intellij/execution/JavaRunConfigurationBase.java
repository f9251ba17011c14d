// Stand-in for the IntelliJ Platform's JavaRunConfigurationBase: a run configuration of a Java process in a module.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.JavaRunConfigurationModule;
import com.intellij.execution.configurations.ModuleBasedConfiguration;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JavaRunConfigurationBase extends ModuleBasedConfiguration<JavaRunConfigurationModule, Element>
        implements CommonProgramRunConfigurationParameters {
    protected JavaRunConfigurationBase(@Nullable String name, @NotNull JavaRunConfigurationModule configurationModule,
                                       @NotNull ConfigurationFactory factory) {
        super(name, configurationModule, factory);
    }

    public abstract @Nullable String getVMParameters();

    public abstract void setVMParameters(@Nullable String value);

    public abstract @Nullable String getRunClass();

    public abstract @Nullable String getAlternativeJrePath();

    public abstract void setAlternativeJrePath(@Nullable String path);

    public abstract boolean isAlternativeJrePathEnabled();

    public abstract void setAlternativeJrePathEnabled(boolean enabled);
}
