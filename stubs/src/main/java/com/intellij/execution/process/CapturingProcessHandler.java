// Stand-in for the IntelliJ Platform's CapturingProcessHandler: runs a process and collects its output.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public class CapturingProcessHandler extends OSProcessHandler {
    private final ProcessOutput output = new ProcessOutput();

    public CapturingProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
        super(commandLine);
        addProcessListener(new ProcessListener() {
            @Override
            public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
                if (outputType == ProcessOutputType.STDERR) output.appendStderr(event.getText());
                else if (outputType == ProcessOutputType.STDOUT) output.appendStdout(event.getText());
            }

            @Override
            public void processTerminated(@NotNull ProcessEvent event) {
                output.setExitCode(event.getExitCode());
            }
        });
    }

    public @NotNull ProcessOutput getOutput() {
        return output;
    }

    public @NotNull ProcessOutput runProcess() {
        return runProcess(-1);
    }

    public @NotNull ProcessOutput runProcess(int timeoutInMilliseconds) {
        return runProcess(timeoutInMilliseconds, true);
    }

    public @NotNull ProcessOutput runProcess(int timeoutInMilliseconds, boolean destroyOnTimeout) {
        startNotify();
        boolean finished = timeoutInMilliseconds < 0 ? waitFor() : waitFor(timeoutInMilliseconds);
        if (!finished) {
            output.setTimeout();
            if (destroyOnTimeout) destroyProcess();
        }
        return output;
    }

    /** Runs the process until it ends, the timeout (ms; negative: none) passes, or the indicator is cancelled (then it is destroyed). */
    public @NotNull ProcessOutput runProcessWithProgressIndicator(@NotNull com.intellij.openapi.progress.ProgressIndicator indicator,
                                                                  int timeoutInMilliseconds) {
        startNotify();
        long deadline = timeoutInMilliseconds < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeoutInMilliseconds;
        while (!waitFor(100)) {
            if (indicator.isCanceled()) {
                destroyProcess();
                output.setCancelled();
                return output;
            }
            if (System.currentTimeMillis() >= deadline) {
                output.setTimeout();
                destroyProcess();
                return output;
            }
        }
        return output;
    }
}
