// Stand-in for the IntelliJ Platform's Module: a part of a project with its own content roots and services.
package com.intellij.openapi.module;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;

public interface Module extends ComponentManager {
    Module[] EMPTY_ARRAY = new Module[0];

    @NotNull String getName();

    @NotNull Project getProject();

    @NotNull Path getModuleNioFile();

    @NotNull String getModuleFilePath();

    default boolean isLoaded() {
        return !isDisposed();
    }
}
