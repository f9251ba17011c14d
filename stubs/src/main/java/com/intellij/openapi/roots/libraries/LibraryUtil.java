// Stand-in for the IntelliJ Platform's LibraryUtil: the library that holds a class.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LibraryUtil {
    private LibraryUtil() {
    }

    /** The project library with the class file among its class roots. */
    public static @Nullable Library findLibraryByClass(@NotNull String fqn, @Nullable Project project) {
        if (project == null) return null;
        String relative = fqn.replace('.', '/') + ".class";
        for (Library library : LibraryTablesRegistrar.getInstance().getLibraryTable(project).getLibraries()) {
            for (VirtualFile root : library.getFiles(OrderRootType.CLASSES)) {
                if (root.findFileByRelativePath(relative) != null) return library;
            }
        }
        return null;
    }
}
