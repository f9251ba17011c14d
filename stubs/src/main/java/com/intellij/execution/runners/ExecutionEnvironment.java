// Stand-in for the IntelliJ Platform's ExecutionEnvironment: one start of a run profile with an executor and a runner.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.atomic.AtomicLong;

public class ExecutionEnvironment extends UserDataHolderBase {
    private static final AtomicLong IDS = new AtomicLong();

    private final Executor executor;
    private final ProgramRunner<?> runner;
    private final Project project;
    private final RunProfile runProfile;
    private final RunnerAndConfigurationSettings settings;
    private final long executionId = IDS.incrementAndGet();
    private ProgramRunner.Callback callback;
    private RunContentDescriptor contentToReuse;

    public ExecutionEnvironment(@NotNull Executor executor, @NotNull ProgramRunner<?> runner, @NotNull Project project,
                                @NotNull RunProfile runProfile, @Nullable RunnerAndConfigurationSettings settings) {
        this.executor = executor;
        this.runner = runner;
        this.project = project;
        this.runProfile = runProfile;
        this.settings = settings;
    }

    public @NotNull Executor getExecutor() {
        return executor;
    }

    public @NotNull ProgramRunner<?> getRunner() {
        return runner;
    }

    public @NotNull Project getProject() {
        return project;
    }

    public @NotNull RunProfile getRunProfile() {
        return runProfile;
    }

    public @Nullable RunnerAndConfigurationSettings getRunnerAndConfigurationSettings() {
        return settings;
    }

    public long getExecutionId() {
        return executionId;
    }

    public @Nullable ProgramRunner.Callback getCallback() {
        return callback;
    }

    public void setCallback(@Nullable ProgramRunner.Callback callback) {
        this.callback = callback;
    }

    public @Nullable RunContentDescriptor getContentToReuse() {
        return contentToReuse;
    }

    public void setContentToReuse(@Nullable RunContentDescriptor contentToReuse) {
        this.contentToReuse = contentToReuse;
    }
}
