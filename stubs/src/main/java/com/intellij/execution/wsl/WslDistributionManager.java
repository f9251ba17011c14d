// Stand-in for the IntelliJ Platform's WslDistributionManager: the WSL distributions installed on this Windows machine ("wsl.exe -l -q").
package com.intellij.execution.wsl;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class WslDistributionManager {
    private static final WslDistributionManager INSTANCE = new WslDistributionManager();

    public static @NotNull WslDistributionManager getInstance() { return INSTANCE; }

    /** None off Windows or without WSL. */
    public @NotNull List<WSLDistribution> getInstalledDistributions() {
        List<WSLDistribution> result = new ArrayList<>();
        if (!System.getProperty("os.name", "").startsWith("Windows")) return result;
        try {
            ProcessOutput output = new CapturingProcessHandler(new GeneralCommandLine("wsl.exe", "-l", "-q")).runProcess(10_000);
            if (output.getExitCode() != 0) return result;
            for (String line : output.getStdout().replace("\u0000", "").split("\\R")) {
                if (!line.isBlank()) result.add(new WSLDistribution(line.trim()));
            }
        } catch (ExecutionException e) {
            return result;
        }
        return result;
    }
}
