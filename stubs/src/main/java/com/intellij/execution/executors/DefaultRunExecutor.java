// Stand-in for the IntelliJ Platform's DefaultRunExecutor: the run executor.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;
import com.intellij.execution.ExecutorRegistry;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public class DefaultRunExecutor extends Executor {
    public static final String EXECUTOR_ID = "Run";

    public static @NotNull Executor getRunExecutorInstance() {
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
        // Gives no icon in this stub, unlike the IntelliJ Platform, which returns the run action's
        // icon.
        return null;
    }

    @Override
    public @NotNull String getActionName() {
        return "Run";
    }

    @Override
    public @NotNull String getStartActionText() {
        return "Run";
    }

    @Override
    public String getDescription() {
        return "Run selected configuration";
    }

    @Override
    public @NotNull String getContextActionId() {
        return "RunClass";
    }
}
