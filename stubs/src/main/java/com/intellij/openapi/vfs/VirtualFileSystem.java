// Stand-in for the IntelliJ Platform's VirtualFileSystem.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

public abstract class VirtualFileSystem {
    public abstract @NotNull String getProtocol();

    public abstract @Nullable VirtualFile findFileByPath(@NotNull String path);

    public abstract @Nullable VirtualFile refreshAndFindFileByPath(@NotNull String path);

    public abstract void refresh(boolean asynchronous);

    public boolean isReadOnly() {
        // Always false in this stub. In IntelliJ isReadOnly is abstract, and each file system
        // gives its own answer.
        return false;
    }

    public boolean isWritable(@NotNull VirtualFile file) {
        return !isReadOnly() && file.isWritable();
    }

    public @NotNull VirtualFile createChildDirectory(@Nullable Object requestor, @NotNull VirtualFile parent, @NotNull String dir)
            throws IOException {
        // Here and in the delete, rename, move and copy methods below, the stub's default throws
        // IOException. In IntelliJ these methods are abstract, and every file system implements
        // them.
        throw new IOException(getProtocol() + " files cannot be created");
    }

    public @NotNull VirtualFile createChildFile(@Nullable Object requestor, @NotNull VirtualFile parent, @NotNull String file)
            throws IOException {
        throw new IOException(getProtocol() + " files cannot be created");
    }

    public void deleteFile(@Nullable Object requestor, @NotNull VirtualFile file) throws IOException {
        throw new IOException(getProtocol() + " files cannot be deleted");
    }

    public void renameFile(@Nullable Object requestor, @NotNull VirtualFile file, @NotNull String newName) throws IOException {
        throw new IOException(getProtocol() + " files cannot be renamed");
    }

    public void moveFile(@Nullable Object requestor, @NotNull VirtualFile file, @NotNull VirtualFile newParent) throws IOException {
        throw new IOException(getProtocol() + " files cannot be moved");
    }

    public @NotNull VirtualFile copyFile(@Nullable Object requestor, @NotNull VirtualFile file, @NotNull VirtualFile newParent,
                                         @NotNull String copyName) throws IOException {
        throw new IOException(getProtocol() + " files cannot be copied");
    }
}
