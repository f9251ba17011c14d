// Stand-in for the IntelliJ Platform's VfsUtil: finding, reading, writing and creating files on the local disk.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

public class VfsUtil extends VfsUtilCore {
    /**
     * refreshIfNeeded is ignored here, because every lookup reads the disk; the platform refreshes
     * only when the flag asks for it.
     */
    public static @Nullable VirtualFile findFile(@NotNull Path file, boolean refreshIfNeeded) {
        return LocalFileSystem.getInstance().findFileByNioFile(file);
    }

    public static @Nullable VirtualFile findFileByIoFile(@NotNull File file, boolean refreshIfNeeded) {
        return LocalFileSystem.getInstance().findFileByIoFile(file);
    }

    /**
     * Only file URLs resolve here; the platform also finds entries inside jar archives.
     */
    public static @Nullable VirtualFile findFileByURL(@NotNull URL url) {
        if (!"file".equals(url.getProtocol())) return null;
        try {
            return LocalFileSystem.getInstance().findFileByNioFile(Paths.get(url.toURI()));
        } catch (Exception e) {
            return null;
        }
    }

    public static @Nullable VirtualFile findRelativeFile(@Nullable VirtualFile base, String @NotNull ... path) {
        VirtualFile current = base;
        for (String name : path) {
            if (current == null) return null;
            current = name.equals("..") ? current.getParent() : current.findChild(name);
        }
        return current;
    }

    public static void saveText(VirtualFile file, @NotNull String text) throws IOException {
        file.setBinaryContent(text.getBytes(file.getCharset()));
    }

    public static byte @NotNull [] loadBytes(@NotNull VirtualFile file) throws IOException {
        return file.contentsToByteArray();
    }

    public static VirtualFile createDirectoryIfMissing(@Nullable VirtualFile parent, @NotNull String relativePath)
            throws IOException {
        if (parent == null) return createDirectoryIfMissing(relativePath);
        VirtualFile current = parent;
        for (String name : relativePath.split("/")) {
            if (name.isEmpty()) continue;
            VirtualFile child = current.findChild(name);
            current = child != null ? child : current.createChildDirectory(VfsUtil.class, name);
        }
        return current;
    }

    public static VirtualFile createDirectoryIfMissing(@NotNull String directoryPath) throws IOException {
        return createDirectories(directoryPath);
    }

    public static @NotNull VirtualFile createDirectories(@NotNull String directoryPath) throws IOException {
        Path path = Files.createDirectories(Paths.get(directoryPath));
        VirtualFile file = LocalFileSystem.getInstance().findFileByNioFile(path);
        if (file == null) throw new IOException("Cannot create " + directoryPath);
        return file;
    }

    /** Archives are not opened by the stand-in: only a local file stands for itself. */
    public static @Nullable VirtualFile getVirtualFileForJar(@Nullable VirtualFile entryVFile) {
        return entryVFile != null && entryVFile.isInLocalFileSystem() ? entryVFile : null;
    }

    public static @NotNull VirtualFile getRootFile(@NotNull VirtualFile file) {
        VirtualFile current = file;
        while (current.getParent() != null) current = current.getParent();
        return current;
    }

    public static @NotNull List<VirtualFile> getChildren(@NotNull VirtualFile dir) {
        return Arrays.asList(dir.getChildren());
    }

    /**
     * This and the two markDirtyAndRefresh methods do nothing in this stub, unlike the platform,
     * which marks the files for its next refresh.
     */
    public static void markDirty(boolean recursive, boolean reloadChildren, VirtualFile @NotNull ... files) {
    }

    public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren, VirtualFile @NotNull ... files) {
    }

    public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren, File @NotNull ... files) {
    }
}
