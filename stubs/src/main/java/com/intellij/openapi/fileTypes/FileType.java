// Stand-in for the IntelliJ Platform's FileType: a kind of file, known by name and extension.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public interface FileType {
    FileType[] EMPTY_ARRAY = new FileType[0];

    @NotNull String getName();

    @NotNull String getDescription();

    @NotNull String getDefaultExtension();

    @Nullable Icon getIcon();

    default boolean isBinary() {
        return false;
    }

    default boolean isReadOnly() {
        return false;
    }

    default @NotNull String getDisplayName() {
        return getName();
    }

    default @Nullable String getCharset(@NotNull VirtualFile file, byte @NotNull [] content) {
        return null;
    }
}
