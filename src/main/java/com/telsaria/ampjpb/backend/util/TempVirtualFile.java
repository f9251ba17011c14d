/*
 * Holds one file's bytes in memory and presents them as an IntelliJ VirtualFile that has no parent
 * and no children. Its name always ends with the given extension, its file type comes from that
 * extension, and reads return the stored array directly. Writes through setBinaryContent or the
 * output stream replace the array only while the file is editable, and setWritable can change
 * that; otherwise they throw IOException. Each instance has its own TempFileSystem, whose
 * contentsToByteArray asks a TempVirtualFile for its own bytes.
 */
package com.telsaria.ampjpb.backend.util;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.openapi.vfs.ex.temp.TempFileSystem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"unused"})
public class TempVirtualFile extends VirtualFile {
    public static final String DEFAULT_EXTENSION = "cuba";

    private String name;
    private VirtualFileSystem fileSystem;
    private byte[] content;
    private String extension;
    private boolean editable;

    public TempVirtualFile(
            @NotNull VirtualFile fromCopy,
            boolean editable) throws IOException {
        this(fromCopy.getName(),
                fromCopy.contentsToByteArray(),
                fromCopy.getExtension() == null ? DEFAULT_EXTENSION : fromCopy.getExtension(),
                editable);
    }

    public TempVirtualFile(
            @NotNull String name,
            @NotNull String content,
            @NotNull String extension,
            boolean editable) {
        // String content is encoded as UTF-8 unless a charset is given.
        this(name, content, StandardCharsets.UTF_8, extension, editable);
    }

    public TempVirtualFile(
            @NotNull String name,
            @NotNull String content,
            @NotNull Charset charset,
            @NotNull String extension,
            boolean editable) {
        this(name, content.getBytes(charset), extension, editable);
    }

    public TempVirtualFile(
            @NotNull String name,
            @NotNull byte[] content,
            @NotNull String extension,
            boolean editable) {
        // The extension is appended only when it is missing: "query" with "sql" becomes
        // "query.sql", while "query.sql" stays as it is.
        this.name = name.endsWith("." + extension) ? name : name + "." + extension;
        this.fileSystem = new TempFileSystem() {
            @Override
            @NotNull
            public byte[] contentsToByteArray(@NotNull VirtualFile file) throws IOException {
                // Files of this class answer from their own bytes, and any other file is handled
                // by TempFileSystem itself.
                if (file instanceof TempVirtualFile) {
                    return file.contentsToByteArray();
                } else {
                    return super.contentsToByteArray(file);
                }
            }
        };
        // The array is stored as passed, not copied.
        this.content = content;
        this.extension = extension;
        this.editable = editable;
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    @NotNull
    @Override
    public VirtualFileSystem getFileSystem() {
        return fileSystem;
    }

    @NotNull
    @Override
    public String getPath() {
        VirtualFile parent = getParent();
        // getParent returns null here, so the path is the name under the root, such as
        // "/query.sql".
        return (parent == null ? "" : parent.getPath()) + "/" + getName();
    }

    @NotNull
    @Override
    public FileType getFileType() {
        return FileTypeRegistry.getInstance().getFileTypeByExtension(extension);
    }

    @Override
    public long getModificationStamp() {
        // Each call returns the current time, so the stamp changes between calls even when nothing
        // was edited.
        return System.currentTimeMillis();
    }

    @Override
    public long getTimeStamp() {
        return 0;
    }

    @Override
    public boolean isWritable() {
        return editable;
    }

    @Override
    public void setWritable(boolean writable) {
        editable = writable;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public VirtualFile getParent() {
        return null;
    }

    @Override
    public VirtualFile[] getChildren() {
        return VirtualFile.EMPTY_ARRAY;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // The returned stream skips any byte order mark at the start of the content.
        return VfsUtilCore.byteStreamSkippingBOM(contentsToByteArray(), this);
    }

    @NotNull
    @Override
    public OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
        // The written bytes replace the content when the stream is closed, with the same
        // editable check as setBinaryContent.
        return new ByteArrayOutputStream() {
            @Override
            public void close() throws IOException {
                setBinaryContent(toByteArray(), newModificationStamp, newTimeStamp);
            }
        };
    }

    @NotNull
    @Override
    public byte[] contentsToByteArray() throws IOException {
        return content;
    }

    @Override
    public void setBinaryContent(@NotNull byte[] content, long newModificationStamp, long newTimeStamp) throws IOException {
        // A read-only file rejects new content, and the two stamp arguments are not stored.
        if (!editable) {
            throw new IOException(getName() + " is not editable");
        }
        this.content = content;
    }

    @Override
    public long getLength() {
        try {
            return contentsToByteArray().length;
        } catch (IOException e) {
            // The length falls back to zero if reading the content throws.
            return 0;
        }
    }

    @Override
    public void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable) {
        // There is nothing to reload, so only the callback runs, on the calling thread even when
        // asynchronous is true.
        if (postRunnable != null) {
            postRunnable.run();
        }
    }
}
