// Stand-in for the IntelliJ Platform's WSLDistribution: an installed WSL distribution, reached through wsl.exe.
package com.intellij.execution.wsl;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class WSLDistribution {
    private final String myMsId;

    public WSLDistribution(@NotNull String msId) { myMsId = msId; }

    public @NotNull String getMsId() { return myMsId; }

    public @NotNull String getPresentableName() { return myMsId; }

    /** \\wsl$\<distribution>: the distribution's root as Windows sees it. */
    public @NotNull Path getUNCRootPath() { return Path.of("\\\\wsl$\\" + myMsId + "\\"); }

    /** $HOME of the distribution's default user, or null when it can't be read. */
    public @Nullable String getUserHome() {
        try {
            ProcessOutput output = executeOnWsl(List.of("printenv", "HOME"), new WSLCommandLineOptions().setExecuteCommandInShell(false), 10_000, null);
            return output.getExitCode() == 0 ? output.getStdout().trim() : null;
        } catch (ExecutionException e) {
            return null;
        }
    }

    /** Turns the command line into "wsl.exe -d <distribution> [--exec] <command>", passing its environment through WSLENV if asked. */
    public @NotNull GeneralCommandLine patchCommandLine(@NotNull GeneralCommandLine commandLine, @Nullable Project project,
                                                       @NotNull WSLCommandLineOptions options) {
        List<String> command = new ArrayList<>();
        command.add(commandLine.getExePath());
        command.addAll(commandLine.getParametersList().getParameters());
        commandLine.setExePath("wsl.exe");
        commandLine.getParametersList().clearAll();
        commandLine.getParametersList().addAll("-d", myMsId);
        if (options.isExecuteCommandInShell()) {
            commandLine.getParametersList().addAll("sh", "-c", String.join(" ", command));
        } else {
            commandLine.getParametersList().add("--exec");
            commandLine.getParametersList().addAll(command);
        }
        if (options.isPassEnvVarsUsingInterop() && !commandLine.getEnvironment().isEmpty()) {
            String names = String.join(":", commandLine.getEnvironment().keySet());
            String existing = System.getenv("WSLENV");
            commandLine.getEnvironment().put("WSLENV", existing == null || existing.isEmpty() ? names : existing + ":" + names);
        }
        return commandLine;
    }

    /** Runs the command in the distribution and waits for it (at most the timeout, in ms). */
    public @NotNull ProcessOutput executeOnWsl(@NotNull List<String> command, @NotNull WSLCommandLineOptions options, int timeout,
                                               @Nullable ProcessListener listener) throws ExecutionException {
        GeneralCommandLine commandLine = new GeneralCommandLine(command);
        patchCommandLine(commandLine, null, options);
        CapturingProcessHandler handler = new CapturingProcessHandler(commandLine);
        if (listener != null) handler.addProcessListener(listener);
        return handler.runProcess(timeout);
    }

    @Override public String toString() { return myMsId; }
}
