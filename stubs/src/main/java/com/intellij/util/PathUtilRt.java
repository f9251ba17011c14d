// Stand-in for the IntelliJ Platform's PathUtilRt.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PathUtilRt {
    public static @NotNull String getFileName(@Nullable String path) {
        if (path == null || path.isEmpty()) return "";
        int end = path.length();
        while (end > 1 && (path.charAt(end - 1) == '/' || path.charAt(end - 1) == '\\')) end--;
        int start = Math.max(path.lastIndexOf('/', end - 1), path.lastIndexOf('\\', end - 1)) + 1;
        return path.substring(start, end);
    }

    public static @NotNull String getFileExtension(@NotNull String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    /**
     * One fixed character check here on every OS; the platform's check depends on the OS.
     */
    public static boolean isValidFileName(@NotNull String fileName) {
        if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) return false;
        for (char c : fileName.toCharArray()) {
            if (c == '/' || c == '\\' || c == ':' || c == '*' || c == '?' || c == '"' || c == '<' || c == '>' || c == '|' || c < 32) return false;
        }
        return true;
    }
}
