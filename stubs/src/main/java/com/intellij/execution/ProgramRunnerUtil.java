// Stand-in for the IntelliJ Platform's ProgramRunnerUtil: starts run settings with an executor.
package com.intellij.execution;

import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;

public final class ProgramRunnerUtil {
    private static final Logger LOG = Logger.getInstance(ProgramRunnerUtil.class);

    private ProgramRunnerUtil() {
    }

    public static void executeConfiguration(@NotNull RunnerAndConfigurationSettings configuration, @NotNull Executor executor) {
        try {
            var environment = ExecutionEnvironmentBuilder.create(executor, configuration).build();
            ProgramRunner<?> runner = environment.getRunner();
            // Errors are only logged as a warning here, while the platform reports a failed start
            // to the user.
            runner.execute(environment);
        } catch (ExecutionException | RuntimeException e) {
            LOG.warn("Cannot run " + configuration.getName() + ": " + e.getMessage());
        }
    }
}
