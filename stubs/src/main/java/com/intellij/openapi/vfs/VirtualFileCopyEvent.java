// Stand-in for the IntelliJ Platform's VirtualFileCopyEvent.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VirtualFileCopyEvent extends VirtualFileEvent {
    private final VirtualFile original;

    public VirtualFileCopyEvent(@Nullable Object requestor, @NotNull VirtualFile original, @NotNull VirtualFile created) {
        super(requestor, created, created.getParent());
        this.original = original;
    }

    public @NotNull VirtualFile getOriginalFile() {
        return original;
    }
}
