// Stand-in for the IntelliJ Platform's ApplicationInfo: the host's version and build. The stand-in host reports its
// own version, from the system properties "idea.version" and "idea.build" (by default 2025.1 and 251.0).
package com.intellij.openapi.application;

import com.intellij.openapi.util.BuildNumber;
import org.jetbrains.annotations.NotNull;

public class ApplicationInfo {
    public static @NotNull ApplicationInfo getInstance() {
        return ApplicationManager.getApplication().getService(ApplicationInfo.class);
    }

    public static boolean contextHelpAvailable() {
        return false;
    }

    public @NotNull BuildNumber getBuild() {
        return BuildNumber.fromString(System.getProperty("idea.build", "251.0"));
    }

    public @NotNull String getFullVersion() {
        // Default values apply whenever the system property is unset.
        return System.getProperty("idea.version", "2025.1");
    }

    /**
     * Returns the full version unchanged, unlike the platform, whose strict version is padded to
     * major.minor.micro.patch form.
     */
    public @NotNull String getStrictVersion() {
        return getFullVersion();
    }

    public @NotNull String getMajorVersion() {
        return getFullVersion().split("\\.")[0];
    }

    public @NotNull String getMinorVersion() {
        String[] parts = getFullVersion().split("\\.");
        return parts.length > 1 ? parts[1] : "0";
    }
}
