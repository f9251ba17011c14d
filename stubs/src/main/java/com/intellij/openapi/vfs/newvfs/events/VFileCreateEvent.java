// Stand-in for the IntelliJ Platform's VFileCreateEvent: a file or folder made in a folder.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VFileCreateEvent extends VFileEvent {
    private final VirtualFile parent;
    private final String childName;
    private final boolean directory;

    public VFileCreateEvent(@Nullable Object requestor, @NotNull VirtualFile parent, @NotNull String childName, boolean isDirectory,
                            boolean isFromRefresh) {
        super(requestor, isFromRefresh);
        this.parent = parent;
        this.childName = childName;
        this.directory = isDirectory;
    }

    public @NotNull VirtualFile getParent() {
        return parent;
    }

    public @NotNull String getChildName() {
        return childName;
    }

    public boolean isDirectory() {
        return directory;
    }

    @Override
    public @Nullable VirtualFile getFile() {
        return parent.findChild(childName);
    }

    @Override
    public @NotNull String getPath() {
        return parent.getPath() + "/" + childName;
    }
}
