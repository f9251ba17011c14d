// Stand-in for the IntelliJ Platform's FileTypeRegistry: the file types the host knows and what each file is.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FileTypeRegistry {
    public static @NotNull FileTypeRegistry getInstance() {
        return ApplicationManager.getApplication().getService(FileTypeManager.class);
    }

    public abstract FileType @NotNull [] getRegisteredFileTypes();

    public abstract @NotNull FileType getFileTypeByFile(@NotNull VirtualFile file);

    public abstract @NotNull FileType getFileTypeByFileName(@NotNull String fileName);

    public abstract @NotNull FileType getFileTypeByExtension(@NotNull String extension);

    public abstract @Nullable FileType findFileTypeByName(@NotNull String fileTypeName);

    public abstract boolean isFileIgnored(@NotNull VirtualFile file);

    public boolean isFileOfType(@NotNull VirtualFile file, @NotNull FileType type) {
        return getFileTypeByFile(file) == type;
    }
}
