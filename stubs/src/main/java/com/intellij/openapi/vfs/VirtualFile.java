// Stand-in for the IntelliJ Platform's VirtualFile.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public abstract class VirtualFile extends UserDataHolderBase {
    public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];
    public static final String PROP_NAME = "name";
    public static final String PROP_WRITABLE = "writable";

    public abstract @NotNull String getName();

    public @NotNull String getNameWithoutExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }

    public @Nullable String getExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot + 1);
    }

    public abstract @NotNull VirtualFileSystem getFileSystem();

    public abstract @NotNull String getPath();

    public @NotNull String getUrl() {
        return getFileSystem().getProtocol() + "://" + getPath();
    }

    public @NotNull String getPresentableUrl() {
        return getPath();
    }

    public @Nullable String getCanonicalPath() {
        return getPath();
    }

    public @Nullable VirtualFile getCanonicalFile() {
        return this;
    }

    public abstract boolean isWritable();

    public abstract boolean isDirectory();

    public abstract boolean isValid();

    public boolean exists() {
        return isValid();
    }

    public abstract VirtualFile getParent();

    public abstract VirtualFile[] getChildren();

    public @Nullable VirtualFile findChild(@NotNull String name) {
        VirtualFile[] children = getChildren();
        if (children == null) return null;
        for (VirtualFile child : children) {
            if (child.getName().equals(name)) return child;
        }
        return null;
    }

    public @Nullable VirtualFile findFileByRelativePath(@NotNull String relPath) {
        VirtualFile current = this;
        for (String part : relPath.split("/")) {
            if (part.isEmpty() || part.equals(".")) continue;
            current = part.equals("..") ? current.getParent() : current.findChild(part);
            if (current == null) return null;
        }
        return current;
    }

    public @NotNull VirtualFile createChildDirectory(@Nullable Object requestor, @NotNull String name) throws IOException {
        // The stub hands the call straight to the file system. IntelliJ first throws IOException
        // when this is not a valid folder, the name is not valid or a child already has that name.
        // createChildData makes the same checks there.
        return getFileSystem().createChildDirectory(requestor, this, name);
    }

    public @NotNull VirtualFile createChildData(@Nullable Object requestor, @NotNull String name) throws IOException {
        return getFileSystem().createChildFile(requestor, this, name);
    }

    public void delete(Object requestor) throws IOException {
        getFileSystem().deleteFile(requestor, this);
    }

    public void rename(Object requestor, @NotNull String newName) throws IOException {
        getFileSystem().renameFile(requestor, this, newName);
    }

    public void move(Object requestor, @NotNull VirtualFile newParent) throws IOException {
        getFileSystem().moveFile(requestor, this, newParent);
    }

    public @NotNull VirtualFile copy(Object requestor, @NotNull VirtualFile newParent, @NotNull String copyName) throws IOException {
        return getFileSystem().copyFile(requestor, this, newParent, copyName);
    }

    public void setWritable(boolean writable) throws IOException {
        throw new IOException("Cannot change the writable status of " + this);
    }

    public @NotNull com.intellij.openapi.fileTypes.FileType getFileType() {
        return com.intellij.openapi.fileTypes.FileTypeRegistry.getInstance().getFileTypeByFile(this);
    }

    public abstract byte @NotNull [] contentsToByteArray() throws IOException;

    public abstract @NotNull InputStream getInputStream() throws IOException;

    public abstract @NotNull OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp)
            throws IOException;

    public final @NotNull OutputStream getOutputStream(Object requestor) throws IOException {
        return getOutputStream(requestor, -1, -1);
    }

    public void setBinaryContent(byte @NotNull [] content) throws IOException {
        setBinaryContent(content, -1, -1);
    }

    public void setBinaryContent(byte @NotNull [] content, long newModificationStamp, long newTimeStamp) throws IOException {
        setBinaryContent(content, newModificationStamp, newTimeStamp, this);
    }

    public void setBinaryContent(byte @NotNull [] content, long newModificationStamp, long newTimeStamp, Object requestor)
            throws IOException {
        try (OutputStream out = getOutputStream(requestor, newModificationStamp, newTimeStamp)) {
            out.write(content);
        }
    }

    public @NotNull Charset getCharset() {
        // Always UTF-8 in this stub. IntelliJ returns the charset stored for the file, else the
        // default from the encoding settings.
        return StandardCharsets.UTF_8;
    }

    public abstract long getTimeStamp();

    public long getModificationStamp() {
        // The stub returns the disk time stamp. In IntelliJ the modification stamp is a counter of
        // its own, kept apart from the time stamp.
        return getTimeStamp();
    }

    /** Grows with every change of the file; the stand-in counts by the file's time stamp. */
    public long getModificationCount() {
        return getModificationStamp();
    }

    public abstract long getLength();

    /**
     * Does nothing in this stub. IntelliJ checks the file against the disk, and also its children
     * when recursive is true.
     */
    public void refresh(boolean asynchronous, boolean recursive) {
    }

    public void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable) {
        // Runs postRunnable at once on the calling thread. IntelliJ runs it only after the refresh
        // ends, which is later when asynchronous is true.
        if (postRunnable != null) postRunnable.run();
    }

    public @NotNull Path toNioPath() {
        throw new UnsupportedOperationException("Not a local file: " + this);
    }

    public boolean isInLocalFileSystem() {
        return false;
    }

    @Override
    public String toString() {
        return getUrl();
    }
}
