// Stand-in for the IntelliJ Platform's virtual file manager: the local file system, and the others the host knows.
package com.intellij.openapi.vfs.impl;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VirtualFileManagerImpl extends VirtualFileManager {
    private final Map<String, VirtualFileSystem> fileSystems = new ConcurrentHashMap<>();

    public VirtualFileManagerImpl() {
        registerFileSystem(LocalFileSystem.getInstance());
    }

    public void registerFileSystem(@NotNull VirtualFileSystem fileSystem) {
        fileSystems.put(fileSystem.getProtocol(), fileSystem);
    }

    @Override
    public @Nullable VirtualFileSystem getFileSystem(@Nullable String protocol) {
        return protocol == null ? null : fileSystems.get(protocol);
    }

    @Override
    public @Nullable VirtualFile findFileByUrl(@NotNull String url) {
        VirtualFileSystem fileSystem = getFileSystem(extractProtocol(url));
        return fileSystem == null ? null : fileSystem.findFileByPath(extractPath(url));
    }

    @Override
    public @Nullable VirtualFile refreshAndFindFileByUrl(@NotNull String url) {
        return findFileByUrl(url);
    }

    @Override
    public @Nullable VirtualFile findFileByNioPath(@NotNull Path path) {
        return LocalFileSystem.getInstance().findFileByNioFile(path);
    }

    @Override
    public @Nullable VirtualFile refreshAndFindFileByNioPath(@NotNull Path path) {
        return findFileByNioPath(path);
    }

    @Override
    public void syncRefresh() {
    }

    @Override
    public void asyncRefresh(@Nullable Runnable postAction) {
        if (postAction != null) postAction.run();
    }
}
