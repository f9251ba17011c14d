// Stand-in for the IntelliJ Platform's ProgramRunner: starts an execution environment.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProgramRunner<Settings extends RunnerSettings> {
    ExtensionPointName<ProgramRunner<? extends RunnerSettings>> PROGRAM_RUNNER_EP = ExtensionPointName.create("com.intellij.programRunner");

    static @Nullable ProgramRunner<?> getRunner(@NotNull String executorId, @NotNull RunProfile settings) {
        if (ApplicationManager.getApplication() != null) {
            for (ProgramRunner<?> runner : PROGRAM_RUNNER_EP.getExtensionList()) {
                if (runner.canRun(executorId, settings)) return runner;
            }
        }
        // Never null here, since this fallback accepts every profile; the platform returns null
        // when no registered runner fits.
        DefaultProgramRunner fallback = DefaultProgramRunner.INSTANCE;
        return fallback.canRun(executorId, settings) ? fallback : null;
    }

    @NotNull String getRunnerId();

    boolean canRun(@NotNull String executorId, @NotNull RunProfile profile);

    void execute(@NotNull ExecutionEnvironment environment) throws ExecutionException;

    interface Callback {
        void processStarted(RunContentDescriptor descriptor);

        default void processNotStarted(@Nullable Throwable error) {
        }
    }
}
