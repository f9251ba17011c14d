// Stand-in for the IntelliJ Platform's OSAgnosticPathUtil: path checks that read Unix and Windows paths alike.
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;

public final class OSAgnosticPathUtil {
    private OSAgnosticPathUtil() {
    }

    public static boolean isAbsolute(@NotNull String path) {
        return path.startsWith("/") || path.startsWith("\\\\")
                || (path.length() > 2 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':'
                && (path.charAt(2) == '/' || path.charAt(2) == '\\'));
    }
}
