// Stand-in for the IntelliJ Platform's project file index: answers from the modules' content and source roots.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.SourceFolder;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class ProjectFileIndexImpl implements ProjectFileIndex {
    private final Project project;

    public ProjectFileIndexImpl(@NotNull Project project) {
        this.project = project;
    }

    private @Nullable SourceFolder sourceFolderFor(@NotNull VirtualFile file) {
        SourceFolder best = null;
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            for (ContentEntry entry : ModuleRootManager.getInstance(module).getContentEntries()) {
                for (SourceFolder folder : entry.getSourceFolders()) {
                    VirtualFile root = folder.getFile();
                    if (root != null && VfsUtilCore.isAncestor(root, file, false)
                            && (best == null || VfsUtilCore.isAncestor(best.getFile(), root, true))) {
                        best = folder;
                    }
                }
            }
        }
        return best;
    }

    private @Nullable ContentEntry contentEntryFor(@NotNull VirtualFile file) {
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            for (ContentEntry entry : ModuleRootManager.getInstance(module).getContentEntries()) {
                VirtualFile root = entry.getFile();
                if (root != null && VfsUtilCore.isAncestor(root, file, false) && !isExcludedFrom(entry, file)) return entry;
            }
        }
        return null;
    }

    private static boolean isExcludedFrom(@NotNull ContentEntry entry, @NotNull VirtualFile file) {
        for (VirtualFile excluded : entry.getExcludeFolderFiles()) {
            if (VfsUtilCore.isAncestor(excluded, file, false)) return true;
        }
        return false;
    }

    @Override
    public @Nullable Module getModuleForFile(@NotNull VirtualFile file) {
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            for (ContentEntry entry : ModuleRootManager.getInstance(module).getContentEntries()) {
                VirtualFile root = entry.getFile();
                if (root != null && VfsUtilCore.isAncestor(root, file, false) && !isExcludedFrom(entry, file)) return module;
            }
        }
        return null;
    }

    @Override
    public @Nullable VirtualFile getSourceRootForFile(@NotNull VirtualFile file) {
        SourceFolder folder = sourceFolderFor(file);
        return folder == null ? null : folder.getFile();
    }

    @Override
    public @Nullable VirtualFile getContentRootForFile(@NotNull VirtualFile file) {
        ContentEntry entry = contentEntryFor(file);
        return entry == null ? null : entry.getFile();
    }

    @Override
    public @NotNull List<OrderEntry> getOrderEntriesForFile(@NotNull VirtualFile file) {
        return List.of();
    }

    @Override
    public boolean isInContent(@NotNull VirtualFile file) {
        return contentEntryFor(file) != null;
    }

    @Override
    public boolean isInSourceContent(@NotNull VirtualFile file) {
        return sourceFolderFor(file) != null;
    }

    @Override
    public boolean isInTestSourceContent(@NotNull VirtualFile file) {
        SourceFolder folder = sourceFolderFor(file);
        return folder != null && folder.isTestSource();
    }

    @Override
    public boolean isInLibrary(@NotNull VirtualFile file) {
        return false;
    }

    @Override
    public boolean isInLibraryClasses(@NotNull VirtualFile file) {
        return false;
    }

    @Override
    public boolean isInLibrarySource(@NotNull VirtualFile file) {
        return false;
    }

    @Override
    public boolean isInGeneratedSources(@NotNull VirtualFile file) {
        String path = file.getPath();
        return path.contains("/generated-sources/") || path.contains("/generated/");
    }

    @Override
    public boolean isUnderSourceRootOfType(@NotNull VirtualFile file,
                                           @NotNull java.util.Set<? extends JpsModuleSourceRootType<?>> rootTypes) {
        SourceFolder folder = sourceFolderFor(file);
        return folder != null && rootTypes.contains(folder.getRootType());
    }

    @Override
    public boolean isExcluded(@NotNull VirtualFile file) {
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            for (ContentEntry entry : ModuleRootManager.getInstance(module).getContentEntries()) {
                if (isExcludedFrom(entry, file)) return true;
            }
        }
        return false;
    }

    @Override
    public boolean isInProject(@NotNull VirtualFile file) {
        return isInContent(file);
    }
}
