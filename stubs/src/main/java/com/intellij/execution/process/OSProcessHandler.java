// Stand-in for the IntelliJ Platform's OSProcessHandler: starts a command line as a real process.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.PtyCommandLine;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

public class OSProcessHandler extends BaseOSProcessHandler {
    private boolean destroyRecursively = true;

    public OSProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
        super(commandLine.createProcess(), commandLine.getCommandLineString(), commandLine.getCharset());
        if (commandLine instanceof PtyCommandLine) putUserData(PtyCommandLine.PTY_PROCESS, Boolean.TRUE);
    }

    public OSProcessHandler(@NotNull Process process, @Nullable String commandLine, @Nullable Charset charset) {
        super(process, commandLine, charset);
    }

    public boolean getShouldDestroyProcessRecursively() {
        return destroyRecursively;
    }

    public void setShouldDestroyProcessRecursively(boolean destroyRecursively) {
        this.destroyRecursively = destroyRecursively;
    }

    @Override
    protected void destroyProcessImpl() {
        if (destroyRecursively) myProcess.descendants().forEach(ProcessHandle::destroy);
        myProcess.destroy();
    }
}
