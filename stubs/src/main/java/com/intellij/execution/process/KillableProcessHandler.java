// Stand-in for the IntelliJ Platform's KillableProcessHandler: a process that is stopped softly first, then killed.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import org.jetbrains.annotations.NotNull;

public class KillableProcessHandler extends OSProcessHandler {
    private boolean killSoftly = true;

    public KillableProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
        super(commandLine);
    }

    public void setShouldKillProcessSoftly(boolean softly) {
        killSoftly = softly;
    }

    public boolean shouldKillProcessSoftly() {
        return killSoftly;
    }

    public boolean canKillProcess() {
        return myProcess.isAlive();
    }

    public void killProcess() {
        myProcess.descendants().forEach(ProcessHandle::destroyForcibly);
        myProcess.destroyForcibly();
    }

    @Override
    protected void destroyProcessImpl() {
        // Soft stop is a plain destroy here; the platform sends SIGINT first on Unix.
        if (killSoftly) super.destroyProcessImpl();
        else killProcess();
    }
}
