// Stand-in for the IntelliJ Platform's LibraryTablesRegistrar: each project's library table (the libraries the
// Maven/Gradle import of its modules made).
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.impl.libraries.ProjectLibraryTable;
import org.jetbrains.annotations.NotNull;

public class LibraryTablesRegistrar {
    /**
     * This is a plain static singleton; in the platform, the registrar is an application service.
     */
    private static final LibraryTablesRegistrar INSTANCE = new LibraryTablesRegistrar();

    public static @NotNull LibraryTablesRegistrar getInstance() {
        return INSTANCE;
    }

    public @NotNull LibraryTable getLibraryTable(@NotNull Project project) {
        return ProjectLibraryTable.getInstance(project);
    }
}
