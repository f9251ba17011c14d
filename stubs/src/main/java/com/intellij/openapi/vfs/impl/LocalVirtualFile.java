// Stand-in for the IntelliJ Platform's local virtual file: a path on disk, read and written for real; changes made
// through it are told to the file system's listeners, and renaming or moving it moves this file object along. A file
// stays valid until the file system learns of its deletion (deleted through it, or found gone by a refresh).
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
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

public class LocalVirtualFile extends VirtualFile {
    private static final AtomicLong clock = new AtomicLong();
    /** The paths whose deletion the file system learned of, with the time it did. */
    private static final Map<Path, Long> deletedAt = new ConcurrentHashMap<>();
    private volatile Path path;
    private volatile long born = clock.get();
    private final boolean existed;

    public LocalVirtualFile(@NotNull Path path) {
        this.path = path;
        existed = Files.exists(path);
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

    /** Valid while it is (or was once) on disk, until a deletion of it or a folder above it is learned. */
    @Override
    public boolean isValid() {
        for (Path p = path; p != null; p = p.getParent()) {
            Long deleted = deletedAt.get(p);
            if (deleted != null && deleted > born) return false;
        }
        return existed || Files.exists(path);
    }

    private void deleted() {
        deletedAt.put(path, clock.incrementAndGet());
    }

    /** A refresh learns that the file is gone from the disk: its listeners hear of the deletion and it is no longer valid. */
    public static void refreshDeleted(@NotNull VirtualFile file) {
        if (!(file instanceof LocalVirtualFile local) || !local.isValid() || Files.exists(local.path)) return;
        try {
            VirtualFileManagerImpl.change(new VFileDeleteEvent(null, local, true), local::deleted);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void refresh(boolean asynchronous, boolean recursive) {
        // Only a deletion is noticed, and both flags are ignored; the platform's refresh also
        // picks up created children and changed contents.
        refreshDeleted(this);
    }

    @Override
    public void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable) {
        refreshDeleted(this);
        // postRunnable runs at once on the calling thread even when asynchronous is true, while
        // the platform runs it later, once the refresh has finished.
        if (postRunnable != null) postRunnable.run();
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
            deleted();
        });
    }

    @Override
    public void rename(Object requestor, @NotNull String newName) throws IOException {
        String oldName = getName();
        VirtualFileManagerImpl.change(new VFilePropertyChangeEvent(requestor, this, PROP_NAME, oldName, newName),
                () -> {
                    path = Files.move(path, path.resolveSibling(newName));
                    born = clock.get();
                });
    }

    @Override
    public void move(Object requestor, @NotNull VirtualFile newParent) throws IOException {
        VirtualFile oldParent = getParent();
        if (oldParent == null) throw new IOException("Cannot move " + path);
        VirtualFileManagerImpl.change(new VFileMoveEvent(requestor, this, oldParent, newParent),
                () -> {
                    path = Files.move(path, newParent.toNioPath().resolve(getName()));
                    born = clock.get();
                });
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

    /**
     * The bytes are written to disk when the stream is closed, and the change is told then: written beside the file
     * and moved over it at once, so no reader sees the file half-written.
     */
    @Override
    public @NotNull OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
        // newModificationStamp and newTimeStamp are ignored, so the time stamp is whatever the
        // disk records at the move; the platform can set the file's time stamp from newTimeStamp.
        return new ByteArrayOutputStream() {
            private boolean closed;

            @Override
            public void close() throws IOException {
                if (closed) return;
                closed = true;
                byte[] bytes = toByteArray();
                VirtualFileManagerImpl.change(new VFileContentChangeEvent(requestor, LocalVirtualFile.this, false),
                        () -> {
                            Path temp = Files.write(path.resolveSibling("." + getName() + "." + Thread.currentThread().getId() + ".tmp"), bytes);
                            Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                        });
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
