// Stand-in for the IntelliJ Platform's ContentEntry: a content root of a module and the source folders in it.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;
import org.jetbrains.annotations.Nullable;

public interface ContentEntry {
    @Nullable VirtualFile getFile();

    @NotNull String getUrl();

    SourceFolder @NotNull [] getSourceFolders();

    /** The source folders of these kinds. */
    default @NotNull java.util.List<SourceFolder> getSourceFolders(@NotNull java.util.Set<? extends JpsModuleSourceRootType<?>> rootTypes) {
        java.util.List<SourceFolder> result = new java.util.ArrayList<>();
        for (SourceFolder folder : getSourceFolders()) {
            if (rootTypes.contains(folder.getRootType())) result.add(folder);
        }
        return result;
    }

    <P> @NotNull SourceFolder addSourceFolder(VirtualFile file, @NotNull JpsModuleSourceRootType<P> type);

    VirtualFile @NotNull [] getSourceFolderFiles();

    VirtualFile @NotNull [] getExcludeFolderFiles();

    @NotNull java.util.List<String> getExcludeFolderUrls();

    void addExcludeFolder(@NotNull String url);

    boolean removeExcludeFolder(@NotNull String url);
}
