// Stand-in for the IntelliJ Platform's PathManager: the host's config, system and log folders, under one base folder
// (system property "idea.paths.base", by default ".amplicode-host" in the user's home).
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.nio.file.Path;

public final class PathManager {
    private PathManager() {
    }

    private static @NotNull Path base() {
        return Path.of(System.getProperty("idea.paths.base", System.getProperty("user.home") + File.separator + ".amplicode-host"));
    }

    public static @NotNull String getConfigPath() {
        return System.getProperty("idea.config.path", base().resolve("config").toString());
    }

    public static @NotNull String getSystemPath() {
        return System.getProperty("idea.system.path", base().resolve("system").toString());
    }

    public static @NotNull Path getSystemDir() {
        return Path.of(getSystemPath());
    }

    public static @NotNull String getLogPath() {
        return System.getProperty("idea.log.path", base().resolve("log").toString());
    }

    public static @NotNull String getAbsolutePath(@NotNull String path) {
        String expanded = path.startsWith("~") ? System.getProperty("user.home") + path.substring(1) : path;
        return new File(expanded).getAbsolutePath();
    }
}
