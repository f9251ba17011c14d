// Stand-in for the IntelliJ Platform's ExecutorRegistryImpl: run and debug plus registered executors; runs settings.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ExecutorRegistryImpl extends ExecutorRegistry {
    static final ExecutorRegistryImpl INSTANCE = new ExecutorRegistryImpl();

    private final List<Executor> builtIn = List.of(new DefaultRunExecutor(), new DefaultDebugExecutor());

    @Override
    public Executor @NotNull [] getRegisteredExecutors() {
        // Run and Debug always come first here as this registry's own objects, and registered
        // executors follow only while an application exists; the platform lists just the executors
        // registered on the extension point.
        List<Executor> all = new ArrayList<>(builtIn);
        if (ApplicationManager.getApplication() != null) all.addAll(Executor.EXECUTOR_EXTENSION_NAME.getExtensionList());
        return all.toArray(new Executor[0]);
    }

    @Override
    public @Nullable Executor getExecutorById(@NotNull String executorId) {
        for (Executor executor : getRegisteredExecutors()) {
            if (executor.getId().equals(executorId)) return executor;
        }
        return null;
    }

    public static final class RunnerHelper {
        private RunnerHelper() {
        }

        public static void run(@NotNull Project project, @Nullable RunConfiguration configuration,
                               @Nullable RunnerAndConfigurationSettings settings, @NotNull DataContext dataContext,
                               @NotNull Executor executor) {
            // The configuration and data context arguments are not used here, while the platform's
            // helper builds the run's environment with the data context.
            if (settings != null) ProgramRunnerUtil.executeConfiguration(settings, executor);
        }
    }
}
