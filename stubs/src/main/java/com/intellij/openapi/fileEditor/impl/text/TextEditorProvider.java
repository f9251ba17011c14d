// Stand-in for the IntelliJ Platform's TextEditorProvider: makes text editors for files.
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextEditorProvider {
    private static final TextEditorProvider INSTANCE = new TextEditorProvider();
    public static final String TYPE_ID = "text-editor";

    public static @NotNull TextEditorProvider getInstance() {
        return INSTANCE;
    }

    public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
        // Any file that is not a directory is accepted here, while the platform accepts only files
        // it can show as text and refuses binary ones.
        return !file.isDirectory();
    }

    public @NotNull FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file) {
        return new TextEditorImpl(project, file);
    }

    public void disposeEditor(@NotNull FileEditor editor) {
        Disposer.dispose(editor);
    }

    public @NotNull String getEditorTypeId() {
        return TYPE_ID;
    }

    public static @Nullable TextEditor getTextEditor(@NotNull Editor editor) {
        if (editor.getProject() == null || editor.getVirtualFile() == null) return null;
        for (FileEditor fileEditor : com.intellij.openapi.fileEditor.FileEditorManager.getInstance(editor.getProject())
                .getAllEditors(editor.getVirtualFile())) {
            if (fileEditor instanceof TextEditor text && text.getEditor() == editor) return text;
        }
        return null;
    }
}
