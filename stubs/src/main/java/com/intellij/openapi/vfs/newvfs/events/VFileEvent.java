// Stand-in for the IntelliJ Platform's VFileEvent: one change of the virtual file system.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class VFileEvent {
    private final Object requestor;
    private final boolean fromRefresh;

    protected VFileEvent(@Nullable Object requestor, boolean isFromRefresh) {
        this.requestor = requestor;
        this.fromRefresh = isFromRefresh;
    }

    public abstract @Nullable VirtualFile getFile();

    public abstract @NotNull String getPath();

    public @Nullable Object getRequestor() {
        return requestor;
    }

    public boolean isFromRefresh() {
        return fromRefresh;
    }

    /**
     * Always false in this stub, unlike the IntelliJ Platform, which answers true when the
     * requestor marks a save of a document.
     */
    public boolean isFromSave() {
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getPath() + "]";
    }
}
