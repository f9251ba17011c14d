// Stand-in for the IntelliJ Platform's local virtual file: a path on disk, read and written for real.
package com.intellij.openapi.vfs.impl;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public final class LocalVirtualFile extends VirtualFile {
    private final Path path;

    public LocalVirtualFile(@NotNull Path path) {
        this.path = path;
    }

    @Override
    public @NotNull String getName() {
        Path name = path.getFileName();
        return name == null ? path.toString() : name.toString();
    }

    @Override
    public @NotNull VirtualFileSystem getFileSystem() {
        return LocalFileSystem.getInstance();
    }

    @Override
    public @NotNull String getPath() {
        return path.toString().replace('\\', '/');
    }

    @Override
    public boolean isWritable() {
        return Files.isWritable(path);
    }

    @Override
    public boolean isDirectory() {
        return Files.isDirectory(path);
    }

    @Override
    public boolean isValid() {
        return Files.exists(path);
    }

    @Override
    public @Nullable VirtualFile getParent() {
        Path parent = path.getParent();
        return parent == null ? null : new LocalVirtualFile(parent);
    }

    @Override
    public VirtualFile[] getChildren() {
        if (!isDirectory()) return EMPTY_ARRAY;
        try (Stream<Path> list = Files.list(path)) {
            return list.sorted().map(LocalVirtualFile::new).toArray(VirtualFile[]::new);
        } catch (IOException e) {
            return EMPTY_ARRAY;
        }
    }

    @Override
    public @Nullable VirtualFile findChild(@NotNull String name) {
        Path child = path.resolve(name);
        return Files.exists(child) ? new LocalVirtualFile(child) : null;
    }

    @Override
    public @NotNull VirtualFile createChildDirectory(@Nullable Object requestor, @NotNull String name) throws IOException {
        return new LocalVirtualFile(Files.createDirectory(path.resolve(name)));
    }

    @Override
    public @NotNull VirtualFile createChildData(@Nullable Object requestor, @NotNull String name) throws IOException {
        return new LocalVirtualFile(Files.createFile(path.resolve(name)));
    }

    @Override
    public void delete(Object requestor) throws IOException {
        if (Files.isDirectory(path)) {
            try (Stream<Path> walk = Files.walk(path)) {
                for (Path p : (Iterable<Path>) walk.sorted((a, b) -> b.compareTo(a))::iterator) {
                    Files.delete(p);
                }
            }
        } else {
            Files.deleteIfExists(path);
        }
    }

    @Override
    public void rename(Object requestor, @NotNull String newName) throws IOException {
        Files.move(path, path.resolveSibling(newName));
    }

    @Override
    public byte @NotNull [] contentsToByteArray() throws IOException {
        return Files.readAllBytes(path);
    }

    @Override
    public @NotNull InputStream getInputStream() throws IOException {
        return Files.newInputStream(path);
    }

    @Override
    public @NotNull OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
        return Files.newOutputStream(path);
    }

    @Override
    public long getTimeStamp() {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public long getLength() {
        try {
            return Files.size(path);
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public @NotNull Path toNioPath() {
        return path;
    }

    @Override
    public boolean isInLocalFileSystem() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocalVirtualFile && ((LocalVirtualFile) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
