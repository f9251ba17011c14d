// Stand-in for the IntelliJ Platform's ArchiveFileSystem: the entries of archives on disk as virtual files, addressed
// as the archive's path, a separator and the entry's path.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.openapi.vfs.impl.ArchiveHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ArchiveFileSystem extends VirtualFileSystem {
    protected abstract @NotNull String extractRootPath(@NotNull String normalizedPath);

    protected abstract @NotNull String extractLocalPath(@NotNull String rootPath);

    protected abstract @NotNull String composeRootPath(@NotNull String localPath);

    protected abstract @NotNull ArchiveHandler getHandler(@NotNull VirtualFile entryFile);

    protected abstract boolean isCorrectFileType(@NotNull VirtualFile local);

    public abstract @Nullable VirtualFile findFileByPathIfCached(@NotNull String path);

    public @NotNull String getRootPathByLocal(@NotNull VirtualFile localFile) {
        return composeRootPath(localFile.getPath());
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    // The helpers below are the stand-in's VfsImplUtil's way to the protected parts.
    final @NotNull String rootPathOf(@NotNull String path) {
        return extractRootPath(path);
    }

    final @NotNull String localPathOf(@NotNull String rootPath) {
        return extractLocalPath(rootPath);
    }

    final @NotNull ArchiveHandler handlerOf(@NotNull VirtualFile entryFile) {
        return getHandler(entryFile);
    }

    final boolean isArchive(@NotNull VirtualFile local) {
        return isCorrectFileType(local);
    }
}
