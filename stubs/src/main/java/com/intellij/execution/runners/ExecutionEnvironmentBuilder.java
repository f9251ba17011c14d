// Stand-in for the IntelliJ Platform's ExecutionEnvironmentBuilder: assembles an execution environment.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExecutionEnvironmentBuilder {
    private final Project project;
    private final Executor executor;
    private RunProfile runProfile;
    private RunnerAndConfigurationSettings settings;
    private ProgramRunner<?> runner;

    public ExecutionEnvironmentBuilder(@NotNull Project project, @NotNull Executor executor) {
        this.project = project;
        this.executor = executor;
    }

    public static @NotNull ExecutionEnvironmentBuilder create(@NotNull Executor executor, @NotNull RunnerAndConfigurationSettings settings)
            throws ExecutionException {
        ExecutionEnvironmentBuilder builder = new ExecutionEnvironmentBuilder(settings.getConfiguration().getProject(), executor);
        builder.settings = settings;
        builder.runProfile = settings.getConfiguration();
        return builder;
    }

    public static @NotNull ExecutionEnvironmentBuilder create(@NotNull Project project, @NotNull Executor executor,
                                                              @NotNull RunProfile runProfile) throws ExecutionException {
        ExecutionEnvironmentBuilder builder = new ExecutionEnvironmentBuilder(project, executor);
        builder.runProfile = runProfile;
        return builder;
    }

    public @NotNull ExecutionEnvironmentBuilder runner(@NotNull ProgramRunner<?> runner) {
        this.runner = runner;
        return this;
    }

    public @NotNull ExecutionEnvironmentBuilder runProfile(@NotNull RunProfile runProfile) {
        this.runProfile = runProfile;
        return this;
    }

    public @NotNull ExecutionEnvironment build() {
        ProgramRunner<?> chosen = runner;
        if (chosen == null) chosen = ProgramRunner.getRunner(executor.getId(), runProfile);
        if (chosen == null) throw new IllegalStateException("No runner for " + runProfile.getName());
        return new ExecutionEnvironment(executor, chosen, project, runProfile, settings);
    }

    public @NotNull ExecutionEnvironment build(@Nullable ProgramRunner.Callback callback) {
        ExecutionEnvironment environment = build();
        environment.setCallback(callback);
        return environment;
    }
}
