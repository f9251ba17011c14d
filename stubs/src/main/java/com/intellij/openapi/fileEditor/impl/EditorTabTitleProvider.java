// Stand-in for the IntelliJ Platform's EditorTabTitleProvider: a file's tab title.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EditorTabTitleProvider {
    ExtensionPointName<EditorTabTitleProvider> EP_NAME = ExtensionPointName.create("com.intellij.editorTabTitleProvider");

    @Nullable String getEditorTabTitle(@NotNull Project project, @NotNull VirtualFile file);
}
