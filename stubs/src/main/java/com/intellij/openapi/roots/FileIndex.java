// Stand-in for the IntelliJ Platform's FileIndex: what part of the project a file is in.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface FileIndex {
    boolean isInContent(@NotNull VirtualFile file);

    boolean isInSourceContent(@NotNull VirtualFile file);

    boolean isInTestSourceContent(@NotNull VirtualFile file);
}
