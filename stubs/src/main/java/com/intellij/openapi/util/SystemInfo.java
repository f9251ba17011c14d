// Stand-in for the IntelliJ Platform's SystemInfo: facts about the running OS.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

import java.util.Locale;

public final class SystemInfo {
    public static final String OS_NAME = System.getProperty("os.name");
    public static final String OS_VERSION = System.getProperty("os.version").toLowerCase(Locale.ROOT);
    private static final String os = OS_NAME.toLowerCase(Locale.ROOT);
    public static final boolean isWindows = os.startsWith("windows");
    public static final boolean isMac = os.startsWith("mac");
    public static final boolean isLinux = os.startsWith("linux");
    public static final boolean isUnix = !isWindows;

    private SystemInfo() {
    }

    public static @NotNull String getOsNameAndVersion() {
        return (isMac ? "macOS" : OS_NAME) + " " + OS_VERSION;
    }
}
