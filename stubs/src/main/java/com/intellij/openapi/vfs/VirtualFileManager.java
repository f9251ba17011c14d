// Stand-in for the IntelliJ Platform's VirtualFileManager: finds files by URL or path across the file systems.
package com.intellij.openapi.vfs;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

public abstract class VirtualFileManager {
    @Topic.AppLevel
    public static final Topic<BulkFileListener> VFS_CHANGES =
            new Topic<>("NewVirtualFileSystem changes", BulkFileListener.class, Topic.BroadcastDirection.TO_CHILDREN);

    /** Grows when a file or directory is created, deleted, moved or renamed. */
    public static final ModificationTracker VFS_STRUCTURE_MODIFICATIONS = new SimpleModificationTracker();

    public static @NotNull VirtualFileManager getInstance() {
        return ApplicationManager.getApplication().getService(VirtualFileManager.class);
    }

    public abstract VirtualFileSystem getFileSystem(@Nullable String protocol);

    public abstract @Nullable VirtualFile findFileByUrl(@NotNull String url);

    public abstract @Nullable VirtualFile refreshAndFindFileByUrl(@NotNull String url);

    public abstract @Nullable VirtualFile findFileByNioPath(@NotNull Path path);

    public abstract @Nullable VirtualFile refreshAndFindFileByNioPath(@NotNull Path path);

    public abstract void addVirtualFileListener(@NotNull VirtualFileListener listener, @NotNull Disposable parentDisposable);

    public abstract void addAsyncFileListener(@NotNull AsyncFileListener listener, @NotNull Disposable parentDisposable);

    public abstract void syncRefresh();

    public abstract void asyncRefresh(@Nullable Runnable postAction);

    public static @NotNull String extractProtocol(@NotNull String url) {
        int index = url.indexOf("://");
        // Gives an empty string when the URL has no "://". IntelliJ returns null in that case.
        return index < 0 ? "" : url.substring(0, index);
    }

    public static @NotNull String extractPath(@NotNull String url) {
        int index = url.indexOf("://");
        return index < 0 ? url : url.substring(index + 3);
    }

    public static @NotNull String constructUrl(@NotNull String protocol, @NotNull String path) {
        return protocol + "://" + path;
    }
}
