// Stand-in for the IntelliJ Platform's FileTypeIdentifiableByVirtualFile: a file type that recognizes its files.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface FileTypeIdentifiableByVirtualFile extends FileType {
    boolean isMyFileType(@NotNull VirtualFile file);
}
