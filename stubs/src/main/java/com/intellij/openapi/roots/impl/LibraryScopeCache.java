// Stand-in for the IntelliJ Platform's LibraryScopeCache: the scopes of the project's libraries. The stand-in reads no
// build model, so the project has no library files and the libraries-only scope is empty.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

public class LibraryScopeCache {
    private final Project project;

    public LibraryScopeCache(@NotNull Project project) {
        this.project = project;
    }

    public static @NotNull LibraryScopeCache getInstance(@NotNull Project project) {
        return project.getService(LibraryScopeCache.class);
    }

    public @NotNull GlobalSearchScope getLibrariesOnlyScope() {
        // A new scope is built on every call, while the platform's cache keeps one and hands it
        // back.
        return GlobalSearchScope.filtered(project, "Libraries", file -> ProjectFileIndex.getInstance(project).isInLibrary(file));
    }
}
