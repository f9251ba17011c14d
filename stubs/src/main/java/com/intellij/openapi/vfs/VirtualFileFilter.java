// Stand-in for the IntelliJ Platform's VirtualFileFilter.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface VirtualFileFilter {
    boolean accept(@NotNull VirtualFile file);
}
