// Stand-in for the IntelliJ Platform's VcsRoot: a folder under version control.
package com.intellij.openapi.vcs;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public final class VcsRoot {
    private final VirtualFile path;

    public VcsRoot(@NotNull VirtualFile path) {
        this.path = path;
    }

    public @NotNull VirtualFile getPath() {
        return path;
    }
}
