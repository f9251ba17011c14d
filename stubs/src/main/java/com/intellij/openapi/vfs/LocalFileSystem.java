// Stand-in for the IntelliJ Platform's LocalFileSystem: virtual files over the local disk.
package com.intellij.openapi.vfs;

import com.intellij.openapi.vfs.impl.LocalVirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class LocalFileSystem extends VirtualFileSystem {
    public static final String PROTOCOL = "file";
    public static final String PROTOCOL_PREFIX = PROTOCOL + "://";
    private static final LocalFileSystem INSTANCE = new LocalFileSystem();

    public static @NotNull LocalFileSystem getInstance() {
        return INSTANCE;
    }

    @Override
    public @NotNull String getProtocol() {
        return PROTOCOL;
    }

    @Override
    public @Nullable VirtualFile findFileByPath(@NotNull String path) {
        return findFileByNioFile(Paths.get(path));
    }

    public @Nullable VirtualFile findFileByIoFile(@NotNull File file) {
        return findFileByNioFile(file.toPath());
    }

    public @Nullable VirtualFile findFileByNioFile(@NotNull Path file) {
        Path absolute = file.toAbsolutePath().normalize();
        return Files.exists(absolute) ? LocalVirtualFile.of(absolute) : null;
    }

    public @Nullable VirtualFile refreshAndFindFileByIoFile(@NotNull File file) {
        return findFileByIoFile(file);
    }

    public @Nullable VirtualFile refreshAndFindFileByNioFile(@NotNull Path file) {
        return findFileByNioFile(file);
    }

    @Override
    public @Nullable VirtualFile refreshAndFindFileByPath(@NotNull String path) {
        return findFileByPath(path);
    }

    @Override
    public void refresh(boolean asynchronous) {
    }

    /** The stand-in reads the disk on every access, so a refresh only learns which of the files are gone; the callback runs at once. */
    public void refreshFiles(@NotNull Iterable<? extends VirtualFile> files, boolean async, boolean recursive,
                             @Nullable Runnable onFinish) {
        for (VirtualFile file : files) LocalVirtualFile.refreshDeleted(file);
        if (onFinish != null) onFinish.run();
    }

    public void refreshFiles(@NotNull Iterable<? extends VirtualFile> files) {
        refreshFiles(files, false, false, null);
    }

    public void refreshNioFiles(@NotNull Iterable<? extends Path> files) {
    }

    /**
     * The callback runs at once and the paths are ignored, unlike the platform, which refreshes
     * those paths first.
     */
    public void refreshNioFiles(@NotNull Iterable<? extends Path> files, boolean async, boolean recursive, @Nullable Runnable onFinish) {
        if (onFinish != null) onFinish.run();
    }

    @Override
    public boolean isWritable(@NotNull VirtualFile file) {
        return file.isWritable();
    }
}
