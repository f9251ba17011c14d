// Stand-in for the IntelliJ Platform's Executor: a way to start a run configuration (run, debug).
package com.intellij.execution;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public abstract class Executor {
    public static final ExtensionPointName<Executor> EXECUTOR_EXTENSION_NAME = ExtensionPointName.create("com.intellij.executor");

    public abstract @NotNull String getId();

    public abstract @NotNull String getToolWindowId();

    public abstract Icon getIcon();

    public abstract @NotNull String getActionName();

    public abstract @NotNull String getStartActionText();

    public abstract String getDescription();

    public abstract @NotNull String getContextActionId();

    public String getHelpId() {
        return null;
    }
}
