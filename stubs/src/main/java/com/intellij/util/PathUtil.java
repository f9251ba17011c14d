// Stand-in for the IntelliJ Platform's PathUtil.
package com.intellij.util;

import com.intellij.openapi.vfs.VfsUtilCore;
import org.jetbrains.annotations.NotNull;

import java.io.File;

public class PathUtil extends PathUtilRt {
    public static @NotNull String toSystemIndependentName(@NotNull String path) {
        return path.replace('\\', '/');
    }

    public static @NotNull String toSystemDependentName(@NotNull String path) {
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    public static @NotNull String toPresentableUrl(@NotNull String url) {
        return toSystemDependentName(VfsUtilCore.urlToPath(url));
    }
}
