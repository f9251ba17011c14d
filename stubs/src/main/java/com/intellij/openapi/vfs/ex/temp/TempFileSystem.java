// Stand-in for the IntelliJ Platform's TempFileSystem: a file system held in memory, with the folder "/" as root.
package com.intellij.openapi.vfs.ex.temp;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TempFileSystem extends VirtualFileSystem {
    public static final String PROTOCOL = "temp";
    private final Entry root = new Entry(this, null, "", true);

    @Override
    public @NotNull String getProtocol() {
        return PROTOCOL;
    }

    @Override
    public @Nullable VirtualFile findFileByPath(@NotNull String path) {
        VirtualFile current = root;
        for (String name : path.split("/")) {
            if (name.isEmpty()) continue;
            current = current.findChild(name);
            if (current == null) return null;
        }
        return current;
    }

    public @Nullable VirtualFile findFileByPathIfCached(@NotNull String path) {
        return findFileByPath(path);
    }

    @Override
    public @Nullable VirtualFile refreshAndFindFileByPath(@NotNull String path) {
        return findFileByPath(path);
    }

    @Override
    public void refresh(boolean asynchronous) {
    }

    public byte @NotNull [] contentsToByteArray(@NotNull VirtualFile file) throws IOException {
        return file.contentsToByteArray();
    }

    @Override
    public @NotNull VirtualFile createChildDirectory(@Nullable Object requestor, @NotNull VirtualFile parent, @NotNull String dir)
            throws IOException {
        // The entry is added directly and no file events fire, while IntelliJ reports created,
        // deleted and renamed files to VFS listeners. Move and copy are not overridden, so they
        // throw IOException here, while IntelliJ's temp file system carries them out.
        return entry(parent).add(dir, true);
    }

    @Override
    public @NotNull VirtualFile createChildFile(@Nullable Object requestor, @NotNull VirtualFile parent, @NotNull String file)
            throws IOException {
        return entry(parent).add(file, false);
    }

    @Override
    public void deleteFile(@Nullable Object requestor, @NotNull VirtualFile file) throws IOException {
        Entry entry = entry(file);
        if (entry.parent != null) entry.parent.children.remove(entry);
    }

    @Override
    public void renameFile(@Nullable Object requestor, @NotNull VirtualFile file, @NotNull String newName) throws IOException {
        entry(file).name = newName;
    }

    private static Entry entry(VirtualFile file) throws IOException {
        if (!(file instanceof Entry)) throw new IOException(file + " is not a file of this file system");
        return (Entry) file;
    }

    private static final class Entry extends VirtualFile {
        private final TempFileSystem fileSystem;
        private final Entry parent;
        private final boolean directory;
        private final List<Entry> children = new ArrayList<>();
        private String name;
        private byte[] content = new byte[0];
        private long timeStamp = System.currentTimeMillis();

        Entry(TempFileSystem fileSystem, Entry parent, String name, boolean directory) {
            this.fileSystem = fileSystem;
            this.parent = parent;
            this.name = name;
            this.directory = directory;
        }

        Entry add(String childName, boolean isDirectory) throws IOException {
            if (!directory) throw new IOException(this + " is not a folder");
            if (findChild(childName) != null) throw new IOException(childName + " already exists in " + this);
            Entry child = new Entry(fileSystem, this, childName, isDirectory);
            children.add(child);
            return child;
        }

        @Override
        public @NotNull String getName() {
            return name;
        }

        @Override
        public @NotNull VirtualFileSystem getFileSystem() {
            return fileSystem;
        }

        @Override
        public @NotNull String getPath() {
            return parent == null ? "/" : (parent.parent == null ? "" : parent.getPath()) + "/" + name;
        }

        @Override
        public boolean isWritable() {
            return !fileSystem.isReadOnly();
        }

        @Override
        public boolean isDirectory() {
            return directory;
        }

        @Override
        public boolean isValid() {
            return parent == null || parent.children.contains(this);
        }

        @Override
        public @Nullable VirtualFile getParent() {
            return parent;
        }

        @Override
        public VirtualFile[] getChildren() {
            return children.toArray(EMPTY_ARRAY);
        }

        @Override
        public byte @NotNull [] contentsToByteArray() {
            return content.clone();
        }

        @Override
        public @NotNull InputStream getInputStream() {
            return new ByteArrayInputStream(content);
        }

        @Override
        public @NotNull OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) {
            // Both stamp arguments are ignored, and close always sets the time to now. In IntelliJ
            // a given positive time stamp is used instead.
            return new ByteArrayOutputStream() {
                @Override
                public void close() {
                    content = toByteArray();
                    timeStamp = System.currentTimeMillis();
                }
            };
        }

        @Override
        public long getTimeStamp() {
            return timeStamp;
        }

        @Override
        public long getLength() {
            return content.length;
        }
    }
}
