// Stand-in for the IntelliJ Platform's ContentIterator: visits files, false stops the walk.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface ContentIterator {
    boolean processFile(@NotNull VirtualFile fileOrDir);
}
