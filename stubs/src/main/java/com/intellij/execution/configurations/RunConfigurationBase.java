// Stand-in for the IntelliJ Platform's RunConfigurationBase: name, project, factory and options of a configuration.
package com.intellij.execution.configurations;

import com.intellij.openapi.components.BaseState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class RunConfigurationBase<T> extends UserDataHolderBase implements RunConfiguration {
    private final Project project;
    private final ConfigurationFactory factory;
    private String name;
    private BaseState options;

    protected RunConfigurationBase(@NotNull Project project, @Nullable ConfigurationFactory factory, @Nullable String name) {
        this.project = project;
        this.factory = factory;
        this.name = name == null ? "" : name;
    }

    @Override
    public @Nullable ConfigurationFactory getFactory() {
        return factory;
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public void setName(@NotNull String name) {
        this.name = name;
    }

    @Override
    public @NotNull Project getProject() {
        return project;
    }

    @Override
    public @Nullable Icon getIcon() {
        return factory == null ? null : factory.getIcon();
    }

    protected @Nullable Class<? extends BaseState> getOptionsClass() {
        return factory == null ? null : factory.getOptionsClass();
    }

    protected @NotNull RunConfigurationOptions getOptions() {
        if (options == null) {
            Class<? extends BaseState> type = getOptionsClass();
            try {
                options = type == null ? new RunConfigurationOptions() : type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create options " + type, e);
            }
        }
        return (RunConfigurationOptions) options;
    }

    @Override
    public RunConfiguration clone() {
        try {
            @SuppressWarnings("unchecked")
            RunConfigurationBase<T> copy = (RunConfigurationBase<T>) super.clone();
            copy.options = null;
            // Options are copied only through public getter and setter pairs of the same type, so
            // a property without such a setter keeps its default in the copy; the IntelliJ
            // Platform copies every stored property of the state.
            if (options != null) copyProperties(options, copy.getOptions());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copyProperties(BaseState from, BaseState to) {
        for (java.lang.reflect.Method getter : from.getClass().getMethods()) {
            String n = getter.getName();
            int prefix = n.startsWith("get") ? 3 : n.startsWith("is") && getter.getReturnType() == boolean.class ? 2 : 0;
            if (prefix == 0 || getter.getParameterCount() != 0 || getter.getDeclaringClass() == Object.class) continue;
            try {
                to.getClass().getMethod("set" + n.substring(prefix), getter.getReturnType()).invoke(to, getter.invoke(from));
            } catch (NoSuchMethodException ignored) {
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot copy " + n, e);
            }
        }
    }

    @Override
    public String toString() {
        return getType().getDisplayName() + ": " + name;
    }
}
