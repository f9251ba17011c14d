// Stand-in for the IntelliJ Platform's local virtual file: a path on disk, read and written for real; changes made
// through it are told to the file system's listeners, and renaming or moving it moves this file object along.
package com.intellij.openapi.vfs.impl;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent;
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent;
import com.intellij.openapi.vfs.newvfs.impl.VirtualDirectoryImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

public class LocalVirtualFile extends VirtualFile {
    private volatile Path path;

    public LocalVirtualFile(@NotNull Path path) {
        this.path = path;
    }

    /** A folder is a {@link VirtualDirectoryImpl}, as in the host's file system. */
    public static @NotNull LocalVirtualFile of(@NotNull Path path) {
        return Files.isDirectory(path) ? new VirtualDirectoryImpl(path) : new LocalVirtualFile(path);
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
    public void setWritable(boolean writable) throws IOException {
        boolean old = isWritable();
        if (old == writable) return;
        VirtualFileManagerImpl.change(new VFilePropertyChangeEvent(this, this, PROP_WRITABLE, old, writable), () -> {
            if (!path.toFile().setWritable(writable)) throw new IOException("Cannot change the writable status of " + path);
        });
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
        return parent == null ? null : LocalVirtualFile.of(parent);
    }

    @Override
    public VirtualFile[] getChildren() {
        if (!isDirectory()) return EMPTY_ARRAY;
        try (Stream<Path> list = Files.list(path)) {
            return list.sorted().map(LocalVirtualFile::of).toArray(VirtualFile[]::new);
        } catch (IOException e) {
            return EMPTY_ARRAY;
        }
    }

    @Override
    public @Nullable VirtualFile findChild(@NotNull String name) {
        Path child = path.resolve(name);
        return Files.exists(child) ? LocalVirtualFile.of(child) : null;
    }

    @Override
    public @NotNull VirtualFile createChildDirectory(@Nullable Object requestor, @NotNull String name) throws IOException {
        VirtualFileManagerImpl.change(new VFileCreateEvent(requestor, this, name, true, false), () -> Files.createDirectory(path.resolve(name)));
        return LocalVirtualFile.of(path.resolve(name));
    }

    @Override
    public @NotNull VirtualFile createChildData(@Nullable Object requestor, @NotNull String name) throws IOException {
        VirtualFileManagerImpl.change(new VFileCreateEvent(requestor, this, name, false, false), () -> Files.createFile(path.resolve(name)));
        return LocalVirtualFile.of(path.resolve(name));
    }

    @Override
    public void delete(Object requestor) throws IOException {
        VirtualFileManagerImpl.change(new VFileDeleteEvent(requestor, this, false), () -> {
            if (Files.isDirectory(path)) {
                try (Stream<Path> walk = Files.walk(path)) {
                    for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
                }
            } else {
                Files.deleteIfExists(path);
            }
        });
    }

    @Override
    public void rename(Object requestor, @NotNull String newName) throws IOException {
        String oldName = getName();
        VirtualFileManagerImpl.change(new VFilePropertyChangeEvent(requestor, this, PROP_NAME, oldName, newName),
                () -> path = Files.move(path, path.resolveSibling(newName)));
    }

    @Override
    public void move(Object requestor, @NotNull VirtualFile newParent) throws IOException {
        VirtualFile oldParent = getParent();
        if (oldParent == null) throw new IOException("Cannot move " + path);
        VirtualFileManagerImpl.change(new VFileMoveEvent(requestor, this, oldParent, newParent),
                () -> path = Files.move(path, newParent.toNioPath().resolve(getName())));
    }

    @Override
    public @NotNull VirtualFile copy(Object requestor, @NotNull VirtualFile newParent, @NotNull String copyName) throws IOException {
        Path target = newParent.toNioPath().resolve(copyName);
        VirtualFileManagerImpl.change(new VFileCreateEvent(requestor, newParent, copyName, isDirectory(), false),
                () -> Files.copy(path, target, StandardCopyOption.COPY_ATTRIBUTES));
        VirtualFile copy = LocalVirtualFile.of(target);
        VirtualFileManagerImpl.fireCopied(requestor, this, copy);
        return copy;
    }

    @Override
    public byte @NotNull [] contentsToByteArray() throws IOException {
        return Files.readAllBytes(path);
    }

    @Override
    public @NotNull InputStream getInputStream() throws IOException {
        return Files.newInputStream(path);
    }

    /** The bytes are written to disk when the stream is closed, and the change is told then. */
    @Override
    public @NotNull OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
        return new ByteArrayOutputStream() {
            private boolean closed;

            @Override
            public void close() throws IOException {
                if (closed) return;
                closed = true;
                byte[] bytes = toByteArray();
                VirtualFileManagerImpl.change(new VFileContentChangeEvent(requestor, LocalVirtualFile.this, false),
                        () -> Files.write(path, bytes));
            }
        };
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
    public final boolean equals(Object o) {
        return o instanceof LocalVirtualFile && ((LocalVirtualFile) o).path.equals(path);
    }

    @Override
    public final int hashCode() {
        return path.hashCode();
    }
}
