// Stand-in for the IntelliJ Platform's generic program runner: runs the profile's state and shows its console.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionListener;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import org.jetbrains.annotations.NotNull;

public class DefaultProgramRunner implements ProgramRunner<RunnerSettings> {
    static final DefaultProgramRunner INSTANCE = new DefaultProgramRunner();

    @Override
    public @NotNull String getRunnerId() {
        return "defaultRunRunner";
    }

    @Override
    public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
        return true;
    }

    @Override
    public void execute(@NotNull ExecutionEnvironment environment) throws ExecutionException {
        String executorId = environment.getExecutor().getId();
        ExecutionListener publisher = environment.getProject().getMessageBus().syncPublisher(ExecutionManager.EXECUTION_TOPIC);
        publisher.processStartScheduled(executorId, environment);
        Callback callback = environment.getCallback();
        RunContentDescriptor descriptor;
        try {
            publisher.processStarting(executorId, environment);
            RunProfileState state = environment.getRunProfile().getState(environment.getExecutor(), environment);
            ExecutionResult result = state == null ? null : state.execute(environment.getExecutor(), this);
            if (result == null) {
                publisher.processNotStarted(executorId, environment);
                return;
            }
            ProcessHandler handler = result.getProcessHandler();
            descriptor = new RunContentDescriptor(result.getExecutionConsole(), handler,
                    result.getExecutionConsole() == null ? null : result.getExecutionConsole().getComponent(),
                    environment.getRunProfile().getName(), environment.getRunProfile().getIcon());
            descriptor.setExecutionId(environment.getExecutionId());
            if (handler != null) {
                handler.addProcessListener(new ProcessListener() {
                    @Override
                    public void processWillTerminate(@NotNull ProcessEvent event, boolean willBeDestroyed) {
                        publisher.processTerminating(executorId, environment, handler);
                    }

                    @Override
                    public void processTerminated(@NotNull ProcessEvent event) {
                        publisher.processTerminated(executorId, environment, handler, event.getExitCode());
                    }
                });
            }
            RunContentManager.getInstance(environment.getProject()).showRunContent(environment.getExecutor(), descriptor);
            if (handler != null) {
                handler.startNotify();
                publisher.processStarted(executorId, environment, handler);
            }
        } catch (ExecutionException | RuntimeException e) {
            publisher.processNotStarted(executorId, environment);
            if (callback != null) callback.processNotStarted(e);
            throw e;
        }
        if (callback != null) callback.processStarted(descriptor);
    }
}
