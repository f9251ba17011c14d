// Stand-in for the IntelliJ Platform's ProjectFileIndex: which module, content and source root a file belongs to.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface ProjectFileIndex extends FileIndex {
    static @NotNull ProjectFileIndex getInstance(@NotNull Project project) {
        return ProjectRootManager.getInstance(project).getFileIndex();
    }

    @Nullable Module getModuleForFile(@NotNull VirtualFile file);

    @Nullable VirtualFile getSourceRootForFile(@NotNull VirtualFile file);

    @Nullable VirtualFile getContentRootForFile(@NotNull VirtualFile file);

    @NotNull List<OrderEntry> getOrderEntriesForFile(@NotNull VirtualFile file);

    boolean isInLibrary(@NotNull VirtualFile file);

    boolean isInLibraryClasses(@NotNull VirtualFile file);

    boolean isInLibrarySource(@NotNull VirtualFile file);

    boolean isInGeneratedSources(@NotNull VirtualFile file);

    boolean isUnderSourceRootOfType(@NotNull VirtualFile file, @NotNull java.util.Set<? extends JpsModuleSourceRootType<?>> rootTypes);

    boolean isExcluded(@NotNull VirtualFile file);

    boolean isInProject(@NotNull VirtualFile file);
}
