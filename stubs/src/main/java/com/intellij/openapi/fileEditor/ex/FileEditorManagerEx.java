// Stand-in for the IntelliJ Platform's FileEditorManagerEx.
package com.intellij.openapi.fileEditor.ex;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.impl.EditorWindow;
import com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FileEditorManagerEx extends FileEditorManager {
    public static @NotNull FileEditorManagerEx getInstanceEx(@NotNull Project project) {
        return (FileEditorManagerEx) getInstance(project);
    }

    public abstract FileEditor @NotNull [] openFile(@NotNull VirtualFile file, @Nullable EditorWindow window);

    public abstract @NotNull FileEditorComposite openFile(@NotNull VirtualFile file, @Nullable EditorWindow window,
                                                          @NotNull FileEditorOpenOptions options);

    public abstract @Nullable EditorWindow getCurrentWindow();

    public abstract EditorWindow @NotNull [] getWindows();

    public abstract int getWindowSplitCount();
}
