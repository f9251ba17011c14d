// Stand-in for the IntelliJ Platform's project file index: answers from the modules' content and source roots, and
// their libraries' jars.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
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

    /** The innermost content entry that holds the file (a Gradle source set's inside its project's), with its module. */
    private @Nullable java.util.Map.Entry<ContentEntry, Module> contentEntryAndModuleFor(@NotNull VirtualFile file) {
        java.util.Map.Entry<ContentEntry, Module> best = null;
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            for (ContentEntry entry : ModuleRootManager.getInstance(module).getContentEntries()) {
                VirtualFile root = entry.getFile();
                if (root != null && VfsUtilCore.isAncestor(root, file, false) && !isExcludedFrom(entry, file)
                        && (best == null || VfsUtilCore.isAncestor(best.getKey().getFile(), root, true))) {
                    best = java.util.Map.entry(entry, module);
                }
            }
        }
        return best;
    }

    private @Nullable ContentEntry contentEntryFor(@NotNull VirtualFile file) {
        java.util.Map.Entry<ContentEntry, Module> found = contentEntryAndModuleFor(file);
        return found == null ? null : found.getKey();
    }

    private static boolean isExcludedFrom(@NotNull ContentEntry entry, @NotNull VirtualFile file) {
        for (VirtualFile excluded : entry.getExcludeFolderFiles()) {
            if (VfsUtilCore.isAncestor(excluded, file, false)) return true;
        }
        return false;
    }

    @Override
    public @Nullable Module getModuleForFile(@NotNull VirtualFile file) {
        java.util.Map.Entry<ContentEntry, Module> found = contentEntryAndModuleFor(file);
        return found == null ? null : found.getValue();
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

    /** The library entries whose roots (of the kind) hold the file: a library jar stands for its classes. */
    private @NotNull List<OrderEntry> libraryEntriesFor(@NotNull VirtualFile file, @NotNull OrderRootType rootType) {
        List<OrderEntry> result = new java.util.ArrayList<>();
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            for (OrderEntry entry : ModuleRootManager.getInstance(module).getOrderEntries()) {
                Library library = entry instanceof LibraryOrderEntry ? ((LibraryOrderEntry) entry).getLibrary() : null;
                if (library == null) continue;
                for (VirtualFile root : library.getFiles(rootType)) {
                    // A file counts only when it is the root itself or its path goes on past the
                    // root with "!/"; the platform also counts files under a directory root.
                    if (root.equals(file) || file.getPath().startsWith(root.getPath() + "!/")) {
                        result.add(entry);
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public @NotNull List<OrderEntry> getOrderEntriesForFile(@NotNull VirtualFile file) {
        // Only library entries are found here, while the platform also gives the module source
        // entry for a file in a module's content.
        List<OrderEntry> result = libraryEntriesFor(file, OrderRootType.CLASSES);
        for (OrderEntry entry : libraryEntriesFor(file, OrderRootType.SOURCES)) if (!result.contains(entry)) result.add(entry);
        return result;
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
        return isInLibraryClasses(file) || isInLibrarySource(file);
    }

    @Override
    public boolean isInLibraryClasses(@NotNull VirtualFile file) {
        return !libraryEntriesFor(file, OrderRootType.CLASSES).isEmpty();
    }

    @Override
    public boolean isInLibrarySource(@NotNull VirtualFile file) {
        return !libraryEntriesFor(file, OrderRootType.SOURCES).isEmpty();
    }

    @Override
    public boolean isInGeneratedSources(@NotNull VirtualFile file) {
        String path = file.getPath();
        // The answer rests on the path text alone, while the platform asks whether the source root
        // holding the file is marked as generated.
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
        // Library files don't count here, while the platform's isInProject is also true for files
        // in the project's libraries.
        return isInContent(file);
    }
}
