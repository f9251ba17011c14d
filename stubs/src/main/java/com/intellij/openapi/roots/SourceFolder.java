// Stand-in for the IntelliJ Platform's SourceFolder: a source or resource root inside a content entry.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SourceFolder {
    @Nullable VirtualFile getFile();

    @NotNull String getUrl();

    boolean isTestSource();

    @NotNull org.jetbrains.jps.model.module.JpsModuleSourceRootType<?> getRootType();

    @NotNull ContentEntry getContentEntry();
}
