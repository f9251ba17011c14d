// Stand-in for the IntelliJ Platform's Module: a part of a project with its own content roots and services.
package com.intellij.openapi.module;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;

public interface Module extends ComponentManager {
    Module[] EMPTY_ARRAY = new Module[0];

    @NotNull String getName();

    @NotNull Project getProject();

    @NotNull Path getModuleNioFile();

    @NotNull String getModuleFilePath();

    @NotNull GlobalSearchScope getModuleScope();

    @NotNull GlobalSearchScope getModuleScope(boolean includeTests);

    @NotNull GlobalSearchScope getModuleWithLibrariesScope();

    @NotNull GlobalSearchScope getModuleWithDependenciesScope();

    @NotNull GlobalSearchScope getModuleWithDependenciesAndLibrariesScope(boolean includeTests);

    @NotNull GlobalSearchScope getModuleProductionSourceScope();

    /** What the module sees at run time: its dependencies and libraries. */
    default @NotNull GlobalSearchScope getModuleRuntimeScope(boolean includeTests) {
        return getModuleWithDependenciesAndLibrariesScope(includeTests);
    }

    @NotNull GlobalSearchScope getModuleTestSourceScope();

    @NotNull GlobalSearchScope getModuleTestsWithDependentsScope();

    /** The module's type id as the host stores it; null when none is set. */
    default @org.jetbrains.annotations.Nullable String getModuleTypeName() {
        return null;
    }

    default boolean isLoaded() {
        return !isDisposed();
    }
}
