// Stand-in for the IntelliJ Platform's Library: a named set of class and source roots.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only three of the real interface's methods, with no table, modifiable model or disposal.
 */
public interface Library {
    @Nullable String getName();

    String @NotNull [] getUrls(@NotNull OrderRootType rootType);

    VirtualFile @NotNull [] getFiles(@NotNull OrderRootType rootType);
}
