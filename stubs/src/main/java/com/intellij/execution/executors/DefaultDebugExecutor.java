// Stand-in for the IntelliJ Platform's DefaultDebugExecutor: the debug executor.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;
import com.intellij.execution.ExecutorRegistry;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public class DefaultDebugExecutor extends Executor {
    public static final String EXECUTOR_ID = "Debug";

    public static @NotNull Executor getDebugExecutorInstance() {
        return ExecutorRegistry.getInstance().getExecutorById(EXECUTOR_ID);
    }

    @Override
    public @NotNull String getId() {
        return EXECUTOR_ID;
    }

    @Override
    public @NotNull String getToolWindowId() {
        return EXECUTOR_ID;
    }

    @Override
    public Icon getIcon() {
        // Always null in this stub; the IntelliJ Platform's debug executor returns its
        // start-debugger icon.
        return null;
    }

    @Override
    public @NotNull String getActionName() {
        return "Debug";
    }

    @Override
    public @NotNull String getStartActionText() {
        return "Debug";
    }

    @Override
    public String getDescription() {
        return "Debug selected configuration";
    }

    @Override
    public @NotNull String getContextActionId() {
        return "DebugClass";
    }
}
