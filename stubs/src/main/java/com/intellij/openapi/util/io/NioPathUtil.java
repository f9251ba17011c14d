// Stand-in for the IntelliJ Platform's NioPathUtil: path helpers.
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;

public final class NioPathUtil {
    private NioPathUtil() {
    }

    public static @NotNull String toCanonicalPath(@NotNull Path path) {
        return FileUtil.toCanonicalPath(path.toString(), '/');
    }

    public static @Nullable Path toNioPathOrNull(@Nullable String path) {
        if (path == null) return null;
        try {
            return Path.of(path);
        } catch (InvalidPathException e) {
            return null;
        }
    }
}
