// Stand-in for the IntelliJ Platform's VfsImplUtil: finds archive entries by path, with one handler per archive.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.openapi.vfs.impl.ArchiveHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class VfsImplUtil {
    private static final Map<String, ArchiveHandler> handlers = new ConcurrentHashMap<>();

    private VfsImplUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ArchiveHandler> @NotNull T getHandler(@NotNull ArchiveFileSystem vfs, @NotNull VirtualFile entryFile,
                                                                   @NotNull Function<? super String, ? extends T> producer) {
        String localPath = vfs.localPathOf(vfs.rootPathOf(entryFile.getPath()));
        return (T) handlers.computeIfAbsent(vfs.getProtocol() + ":" + localPath, k -> producer.apply(localPath));
    }

    public static @Nullable VirtualFile findFileByPath(@NotNull VirtualFileSystem vfs, @NotNull String path) {
        if (!(vfs instanceof ArchiveFileSystem)) return vfs.findFileByPath(path);
        ArchiveFileSystem archives = (ArchiveFileSystem) vfs;
        String rootPath = archives.rootPathOf(path);
        if (rootPath.isEmpty()) return null;
        VirtualFile local = LocalFileSystem.getInstance().findFileByPath(archives.localPathOf(rootPath));
        if (local == null || local.isDirectory() || !archives.isArchive(local)) return null;
        EntryFile root = new EntryFile(archives, rootPath, "");
        String relative = path.substring(Math.min(rootPath.length(), path.length()));
        return relative.isEmpty() ? root : root.findFileByRelativePath(relative);
    }

    public static @Nullable VirtualFile findFileByPathIfCached(@NotNull VirtualFileSystem vfs, @NotNull String path) {
        // Not limited to a cache here: the archive is found and read as in findFileByPath, while
        // the platform gives null for entries it has not loaded yet.
        return findFileByPath(vfs, path);
    }

    public static @Nullable VirtualFile refreshAndFindFileByPath(@NotNull VirtualFileSystem vfs, @NotNull String path) {
        // No refresh is made first, unlike the platform.
        return findFileByPath(vfs, path);
    }

    /** Archives are read again on next use. */
    public static void refresh(@NotNull VirtualFileSystem vfs, boolean asynchronous) {
        // The asynchronous flag is ignored and handlers are just dropped, while the platform
        // queues a refresh of this file system's roots.
        handlers.entrySet().removeIf(e -> {
            if (!e.getKey().startsWith(vfs.getProtocol() + ":")) return false;
            e.getValue().clearCaches();
            return true;
        });
    }

    private static final class EntryFile extends VirtualFile {
        private final ArchiveFileSystem fileSystem;
        private final String rootPath;
        private final String relativePath;

        EntryFile(ArchiveFileSystem fileSystem, String rootPath, String relativePath) {
            this.fileSystem = fileSystem;
            this.rootPath = rootPath;
            this.relativePath = relativePath;
        }

        private ArchiveHandler handler() {
            return fileSystem.handlerOf(this);
        }

        private @Nullable ArchiveHandler.EntryInfo entry() {
            return handler().getEntry(relativePath);
        }

        @Override
        public @NotNull String getName() {
            if (relativePath.isEmpty()) {
                String local = fileSystem.localPathOf(rootPath);
                return local.substring(local.lastIndexOf('/') + 1);
            }
            return relativePath.substring(relativePath.lastIndexOf('/') + 1);
        }

        @Override
        public @NotNull VirtualFileSystem getFileSystem() {
            return fileSystem;
        }

        @Override
        public @NotNull String getPath() {
            return rootPath + relativePath;
        }

        @Override
        public boolean isWritable() {
            return false;
        }

        @Override
        public boolean isDirectory() {
            ArchiveHandler.EntryInfo entry = entry();
            return entry != null && entry.isDirectory;
        }

        @Override
        public boolean isValid() {
            return entry() != null;
        }

        @Override
        public @Nullable VirtualFile getParent() {
            if (relativePath.isEmpty()) return null;
            int slash = relativePath.lastIndexOf('/');
            return new EntryFile(fileSystem, rootPath, slash < 0 ? "" : relativePath.substring(0, slash));
        }

        @Override
        public VirtualFile[] getChildren() {
            String[] names = handler().list(relativePath);
            VirtualFile[] children = new VirtualFile[names.length];
            for (int i = 0; i < names.length; i++) {
                children[i] = new EntryFile(fileSystem, rootPath, relativePath.isEmpty() ? names[i] : relativePath + "/" + names[i]);
            }
            return children;
        }

        @Override
        public @Nullable VirtualFile findChild(@NotNull String name) {
            EntryFile child = new EntryFile(fileSystem, rootPath, relativePath.isEmpty() ? name : relativePath + "/" + name);
            return child.entry() == null ? null : child;
        }

        @Override
        public byte @NotNull [] contentsToByteArray() throws IOException {
            return handler().contentsToByteArray(relativePath);
        }

        @Override
        public @NotNull InputStream getInputStream() throws IOException {
            return new ByteArrayInputStream(contentsToByteArray());
        }

        @Override
        public @NotNull OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
            throw new IOException("Archive entries are read-only: " + getPath());
        }

        @Override
        public long getTimeStamp() {
            ArchiveHandler.EntryInfo entry = entry();
            return entry == null ? 0 : entry.timestamp;
        }

        @Override
        public long getLength() {
            ArchiveHandler.EntryInfo entry = entry();
            return entry == null ? 0 : entry.length;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof EntryFile && ((EntryFile) o).fileSystem == fileSystem && ((EntryFile) o).getPath().equals(getPath());
        }

        @Override
        public int hashCode() {
            return getPath().hashCode();
        }
    }
}
