// Stand-in for the IntelliJ Platform's LibraryOrderEntryImpl: a module's dependency on a project library, with the
// scope the build gives it (compile, runtime, provided, test).
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.libraries.Library;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LibraryOrderEntryImpl implements LibraryOrderEntry {
    private final Module module;
    private final Library library;
    /**
     * The scope is a plain string here, while the platform's entry gives it as a DependencyScope
     * through getScope.
     */
    private final String scope;

    LibraryOrderEntryImpl(@NotNull Module module, @NotNull Library library, @NotNull String scope) {
        this.module = module;
        this.library = library;
        this.scope = scope;
    }

    @Override
    public @Nullable Library getLibrary() {
        return library;
    }

    @Override
    public @Nullable String getLibraryName() {
        return library.getName();
    }

    @Override
    public @NotNull String getPresentableName() {
        return String.valueOf(library.getName());
    }

    @Override
    public @NotNull Module getOwnerModule() {
        return module;
    }

    @Override
    public boolean isValid() {
        return !module.isDisposed();
    }

    /** Whether the entry is on the module's production class path (not a test-only one). */
    boolean isProduction() {
        return !"test".equals(scope);
    }

    @Override
    public String toString() {
        return getPresentableName() + " (" + scope + ")";
    }
}
