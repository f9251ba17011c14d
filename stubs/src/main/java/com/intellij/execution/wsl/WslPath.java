// Stand-in for the IntelliJ Platform's WslPath: a Windows UNC path into a WSL distribution, split into distribution and Linux path.
package com.intellij.execution.wsl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WslPath {
    private final WSLDistribution myDistribution;
    private final String myLinuxPath;

    public WslPath(@NotNull WSLDistribution distribution, @NotNull String linuxPath) {
        myDistribution = distribution;
        myLinuxPath = linuxPath;
    }

    public @NotNull WSLDistribution getDistribution() { return myDistribution; }

    public @NotNull String getLinuxPath() { return myLinuxPath; }

    /** A path under the UNC roots wsl$ or wsl.localhost to (distribution, Linux path); null for any other path. */
    public static @Nullable WslPath parseWindowsUncPath(@NotNull String path) {
        String normalized = path.replace('/', '\\');
        String rest = null;
        for (String prefix : new String[]{"\\\\wsl$\\", "\\\\wsl.localhost\\"}) {
            if (normalized.regionMatches(true, 0, prefix, 0, prefix.length())) rest = normalized.substring(prefix.length());
        }
        if (rest == null || rest.isEmpty()) return null;
        int slash = rest.indexOf('\\');
        String distribution = slash < 0 ? rest : rest.substring(0, slash);
        String linux = slash < 0 ? "/" : rest.substring(slash).replace('\\', '/');
        return new WslPath(new WSLDistribution(distribution), linux);
    }
}
