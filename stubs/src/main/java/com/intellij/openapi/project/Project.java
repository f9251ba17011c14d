// Stand-in for the IntelliJ Platform's Project.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Project extends ComponentManager {
    String DIRECTORY_STORE_FOLDER = ".idea";

    @NotNull String getName();

    @Nullable String getBasePath();

    /** Old name for the project's base directory. */
    @Nullable VirtualFile getBaseDir();

    @Nullable String getProjectFilePath();

    @Nullable VirtualFile getProjectFile();

    @Nullable VirtualFile getWorkspaceFile();

    @NotNull String getLocationHash();

    boolean isOpen();

    boolean isInitialized();

    boolean isDefault();

    void save();
}
