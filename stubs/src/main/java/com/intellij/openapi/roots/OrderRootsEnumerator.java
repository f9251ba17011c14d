// Stand-in for the IntelliJ Platform's OrderRootsEnumerator: the source roots of the modules an OrderEnumerator walks.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderRootsEnumerator {
    private final OrderEnumerator enumerator;

    OrderRootsEnumerator(@NotNull OrderEnumerator enumerator) {
        this.enumerator = enumerator;
    }

    /** Nothing is cached: the roots are collected on each call. */
    public @NotNull OrderRootsEnumerator usingCache() {
        return this;
    }

    public VirtualFile @NotNull [] getRoots() {
        List<VirtualFile> roots = new ArrayList<>();
        for (Module module : enumerator.modules()) {
            roots.addAll(Arrays.asList(ModuleRootManager.getInstance(module).getSourceRoots()));
        }
        return roots.toArray(VirtualFile.EMPTY_ARRAY);
    }
}
