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

    String @NotNull [] getSourceRootUrls(boolean includingTests);

    Module @NotNull [] getDependencies();

    Module @NotNull [] getDependencies(boolean includeTests);

    boolean isDependsOn(@NotNull Module module);
}
