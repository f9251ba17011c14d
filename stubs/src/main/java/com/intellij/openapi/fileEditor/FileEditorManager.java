// Stand-in for the IntelliJ Platform's FileEditorManager: the project's open files and their editors.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.List;

public abstract class FileEditorManager {
    public static @NotNull FileEditorManager getInstance(@NotNull Project project) {
        return project.getService(FileEditorManagerImpl.class);
    }

    public abstract @NotNull Project getProject();

    public abstract FileEditor @NotNull [] openFile(@NotNull VirtualFile file, boolean focusEditor);

    public abstract FileEditor @NotNull [] openFile(@NotNull VirtualFile file, boolean focusEditor, boolean searchForOpen);

    public FileEditor @NotNull [] openFile(@NotNull VirtualFile file) {
        return openFile(file, false);
    }

    public abstract @NotNull List<FileEditor> openEditor(@NotNull OpenFileDescriptor descriptor, boolean focusEditor);

    public abstract @Nullable Editor openTextEditor(@NotNull OpenFileDescriptor descriptor, boolean focusEditor);

    public abstract void closeFile(@NotNull VirtualFile file);

    public abstract boolean isFileOpen(@NotNull VirtualFile file);

    public abstract VirtualFile @NotNull [] getOpenFiles();

    public abstract VirtualFile @NotNull [] getSelectedFiles();

    public abstract @Nullable Editor getSelectedTextEditor();

    public abstract @Nullable FileEditor getSelectedEditor();

    public abstract @Nullable FileEditor getSelectedEditor(@NotNull VirtualFile file);

    public abstract FileEditor @NotNull [] getSelectedEditors();

    public abstract FileEditor @NotNull [] getEditors(@NotNull VirtualFile file);

    public abstract FileEditor @NotNull [] getAllEditors(@NotNull VirtualFile file);

    public abstract FileEditor @NotNull [] getAllEditors();

    public abstract void setSelectedEditor(@NotNull VirtualFile file, @NotNull String fileEditorProviderId);

    public abstract void addTopComponent(@NotNull FileEditor editor, @NotNull JComponent component);

    public abstract void removeTopComponent(@NotNull FileEditor editor, @NotNull JComponent component);
}
