// Stand-in for the IntelliJ Platform's VirtualFileEvent.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.EventObject;

public class VirtualFileEvent extends EventObject {
    private final VirtualFile file;
    private final VirtualFile parent;
    private final Object requestor;

    public VirtualFileEvent(@Nullable Object requestor, @NotNull VirtualFile file, @Nullable VirtualFile parent) {
        super(file);
        this.requestor = requestor;
        this.file = file;
        this.parent = parent;
    }

    public @NotNull VirtualFile getFile() {
        return file;
    }

    public @Nullable VirtualFile getParent() {
        return parent;
    }

    public @NotNull String getFileName() {
        return file.getName();
    }

    public @Nullable Object getRequestor() {
        return requestor;
    }
}
