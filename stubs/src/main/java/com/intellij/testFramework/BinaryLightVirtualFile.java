// Stand-in for the IntelliJ Platform's BinaryLightVirtualFile: an in-memory file holding bytes.
package com.intellij.testFramework;

import com.intellij.openapi.fileTypes.FileType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class BinaryLightVirtualFile extends LightVirtualFile {
    private byte[] bytes;

    public BinaryLightVirtualFile(@NotNull String name, byte @NotNull [] content) {
        this(name, null, content);
    }

    public BinaryLightVirtualFile(@NotNull String name, @Nullable FileType fileType, byte @NotNull [] content) {
        super(name, fileType, "");
        this.bytes = content.clone();
    }

    @Override
    public @NotNull CharSequence getContent() {
        return new String(bytes, getCharset());
    }

    @Override
    public void setContent(@Nullable Object requestor, @NotNull CharSequence content, boolean fireEvent) {
        bytes = content.toString().getBytes(getCharset());
        super.setContent(requestor, content, fireEvent);
    }

    @Override
    public byte @NotNull [] contentsToByteArray() {
        return bytes.clone();
    }

    @Override
    public @NotNull OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) {
        return new ByteArrayOutputStream() {
            @Override
            public void close() {
                bytes = toByteArray();
                BinaryLightVirtualFile.super.setContent(requestor, new String(bytes, StandardCharsets.UTF_8), false);
            }
        };
    }

    @Override
    public long getLength() {
        return bytes.length;
    }
}
