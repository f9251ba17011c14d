// Stand-in for the IntelliJ Platform's LightVirtualFile: a file that lives in memory only, with a name, a type and text.
package com.intellij.testFramework;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class LightVirtualFile extends VirtualFile {
    private static final VirtualFileSystem FILE_SYSTEM = new VirtualFileSystem() {
        @Override
        public @NotNull String getProtocol() {
            return "mock";
        }

        @Override
        public @Nullable VirtualFile findFileByPath(@NotNull String path) {
            return null;
        }

        @Override
        public @Nullable VirtualFile refreshAndFindFileByPath(@NotNull String path) {
            return null;
        }

        @Override
        public void refresh(boolean asynchronous) {
        }
    };

    private String name;
    private FileType fileType;
    private CharSequence content;
    private boolean writable = true;
    private boolean valid = true;
    private long modificationStamp = System.currentTimeMillis();

    public LightVirtualFile() {
        this("");
    }

    public LightVirtualFile(@NotNull String name) {
        this(name, "");
    }

    public LightVirtualFile(@NotNull String name, @NotNull CharSequence content) {
        this(name, null, content);
    }

    public LightVirtualFile(@NotNull String name, @Nullable FileType fileType, @NotNull CharSequence text) {
        this.name = name;
        this.fileType = fileType;
        this.content = text;
    }

    /**
     * Returns null when no type was given, whereas the platform's file works out a type from its
     * name.
     */
    public @Nullable FileType getFileType() {
        return fileType;
    }

    public void setFileType(@Nullable FileType fileType) {
        this.fileType = fileType;
    }

    public @NotNull CharSequence getContent() {
        return content;
    }

    public void setContent(@Nullable Object requestor, @NotNull CharSequence content, boolean fireEvent) {
        this.content = content;
        modificationStamp++;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public @NotNull VirtualFileSystem getFileSystem() {
        return FILE_SYSTEM;
    }

    @Override
    public @NotNull String getPath() {
        VirtualFile parent = getParent();
        return parent == null ? "/" + name : parent.getPath() + "/" + name;
    }

    @Override
    public boolean isWritable() {
        return writable;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public @Nullable VirtualFile getParent() {
        return null;
    }

    @Override
    public VirtualFile[] getChildren() {
        return new VirtualFile[0];
    }

    @Override
    public @NotNull VirtualFile createChildDirectory(@Nullable Object requestor, @NotNull String name) throws IOException {
        throw new IOException("A light file has no children");
    }

    @Override
    public @NotNull VirtualFile createChildData(@Nullable Object requestor, @NotNull String name) throws IOException {
        throw new IOException("A light file has no children");
    }

    @Override
    public void delete(Object requestor) {
        valid = false;
    }

    @Override
    public void rename(Object requestor, @NotNull String newName) {
        name = newName;
    }

    @Override
    public byte @NotNull [] contentsToByteArray() throws IOException {
        return content.toString().getBytes(getCharset());
    }

    @Override
    public @NotNull InputStream getInputStream() throws IOException {
        return new ByteArrayInputStream(contentsToByteArray());
    }

    /**
     * Decodes as UTF-8 whatever getCharset says and ignores both stamps and the writable flag; the
     * platform's file decodes with its charset and takes the new modification stamp.
     */
    @Override
    public @NotNull OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) {
        return new ByteArrayOutputStream() {
            @Override
            public void close() {
                setContent(requestor, new String(toByteArray(), StandardCharsets.UTF_8), false);
            }
        };
    }

    @Override
    public long getTimeStamp() {
        return 0;
    }

    @Override
    public long getModificationStamp() {
        return modificationStamp;
    }

    @Override
    public long getLength() {
        return content.toString().getBytes(getCharset()).length;
    }
}
