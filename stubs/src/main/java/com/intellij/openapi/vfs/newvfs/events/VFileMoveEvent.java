// Stand-in for the IntelliJ Platform's VFileMoveEvent: a file moved to another folder.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VFileMoveEvent extends VFileEvent {
    private final VirtualFile file;
    private final VirtualFile oldParent;
    private final VirtualFile newParent;

    public VFileMoveEvent(@Nullable Object requestor, @NotNull VirtualFile file, @NotNull VirtualFile oldParent, @NotNull VirtualFile newParent) {
        super(requestor, false);
        this.file = file;
        this.oldParent = oldParent;
        this.newParent = newParent;
    }

    @Override
    public @NotNull VirtualFile getFile() {
        return file;
    }

    public @NotNull VirtualFile getOldParent() {
        return oldParent;
    }

    public @NotNull VirtualFile getNewParent() {
        return newParent;
    }

    @Override
    public @NotNull String getPath() {
        return oldParent.getPath() + "/" + file.getName();
    }

    public @NotNull String getNewPath() {
        return newParent.getPath() + "/" + file.getName();
    }
}
