// Stand-in for the IntelliJ Platform's PathEnvironmentVariableUtil: reads the PATH variable.
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PathEnvironmentVariableUtil {
    private PathEnvironmentVariableUtil() {
    }

    public static @Nullable String getPathVariableValue() {
        return System.getenv("PATH");
    }

    public static @NotNull List<String> getPathDirs(@NotNull String pathEnvVarValue) {
        List<String> dirs = new ArrayList<>();
        for (String dir : pathEnvVarValue.split(File.pathSeparator)) {
            if (!dir.isEmpty() && !dirs.contains(dir)) dirs.add(dir);
        }
        return dirs;
    }

    public static @NotNull List<String> getWindowsExecutableFileExtensions() {
        String pathExt = System.getenv("PATHEXT");
        List<String> result = new ArrayList<>();
        for (String ext : (pathExt == null ? ".COM;.EXE;.BAT;.CMD" : pathExt).split(";")) {
            if (!ext.isEmpty()) result.add(ext.toLowerCase());
        }
        return result;
    }

    public static @Nullable File findInPath(@NotNull String fileBaseName) {
        String path = getPathVariableValue();
        if (path == null) return null;
        for (String dir : getPathDirs(path)) {
            File file = new File(dir, fileBaseName);
            if (file.isFile() && file.canExecute()) return file;
        }
        return null;
    }
}
