// Stand-in for the IntelliJ Platform's ModuleRootModel: a module's content roots, source roots and dependencies.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface ModuleRootModel {
    @NotNull Module getModule();

    ContentEntry @NotNull [] getContentEntries();

    OrderEntry @NotNull [] getOrderEntries();

    VirtualFile @NotNull [] getContentRoots();

    String @NotNull [] getContentRootUrls();

    VirtualFile @NotNull [] getSourceRoots();

    VirtualFile @NotNull [] getSourceRoots(boolean includingTests);

    String @NotNull [] getSourceRootUrls();

    /** The roots of the source folders of one kind (sources, test sources, resources, ...). */
    default @NotNull java.util.List<VirtualFile> getSourceRoots(@NotNull org.jetbrains.jps.model.module.JpsModuleSourceRootType<?> rootType) {
        return getSourceRoots(java.util.Set.of(rootType));
    }

    default @NotNull java.util.List<VirtualFile> getSourceRoots(@NotNull java.util.Set<? extends org.jetbrains.jps.model.module.JpsModuleSourceRootType<?>> rootTypes) {
        java.util.List<VirtualFile> result = new java.util.ArrayList<>();
        for (ContentEntry entry : getContentEntries()) {
            for (SourceFolder folder : entry.getSourceFolders()) {
                if (rootTypes.contains(folder.getRootType()) && folder.getFile() != null) result.add(folder.getFile());
            }
        }
        return result;
    }

    String @NotNull [] getSourceRootUrls(boolean includingTests);

    Module @NotNull [] getDependencies();

    Module @NotNull [] getDependencies(boolean includeTests);

    boolean isDependsOn(@NotNull Module module);

    default @NotNull OrderEnumerator orderEntries() {
        return new OrderEnumerator(getModule());
    }
}
