// Stand-in for the IntelliJ Platform's FileEditorProvider: makes the editor of the files it accepts (EP fileEditorProvider).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface FileEditorProvider {
    ExtensionPointName<FileEditorProvider> EP_FILE_EDITOR_PROVIDER = ExtensionPointName.create("com.intellij.fileEditorProvider");

    boolean accept(@NotNull Project project, @NotNull VirtualFile file);

    @NotNull FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file);

    @NotNull String getEditorTypeId();

    @NotNull FileEditorPolicy getPolicy();
}
