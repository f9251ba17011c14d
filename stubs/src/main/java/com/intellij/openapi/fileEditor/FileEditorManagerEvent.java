// Stand-in for the IntelliJ Platform's FileEditorManagerEvent: the selected file and editor before and after.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.EventObject;

public class FileEditorManagerEvent extends EventObject {
    private final VirtualFile oldFile;
    private final FileEditor oldEditor;
    private final VirtualFile newFile;
    private final FileEditor newEditor;

    public FileEditorManagerEvent(@NotNull FileEditorManager source, @Nullable VirtualFile oldFile, @Nullable FileEditor oldEditor,
                                  @Nullable VirtualFile newFile, @Nullable FileEditor newEditor) {
        super(source);
        this.oldFile = oldFile;
        this.oldEditor = oldEditor;
        this.newFile = newFile;
        this.newEditor = newEditor;
    }

    public @NotNull FileEditorManager getManager() {
        return (FileEditorManager) getSource();
    }

    public @Nullable VirtualFile getOldFile() {
        return oldFile;
    }

    public @Nullable FileEditor getOldEditor() {
        return oldEditor;
    }

    public @Nullable VirtualFile getNewFile() {
        return newFile;
    }

    public @Nullable FileEditor getNewEditor() {
        return newEditor;
    }
}
