// Stand-in for the IntelliJ Platform's VirtualFileWrapper: a file on disk chosen to be written, which may not exist yet.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

public class VirtualFileWrapper {
    private final File file;

    public VirtualFileWrapper(@NotNull File file) {
        this.file = file;
    }

    public @NotNull File getFile() {
        return file;
    }

    /** The file in the local file system; null while it does not exist. */
    public @Nullable VirtualFile getVirtualFile() {
        return LocalFileSystem.getInstance().findFileByIoFile(file);
    }

    public boolean exists() {
        return file.exists();
    }
}
