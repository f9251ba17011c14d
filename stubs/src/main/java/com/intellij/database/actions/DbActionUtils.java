// Stand-in for the IntelliJ Platform's DbActionUtils: finds or opens a console editor for a database object.
package com.intellij.database.actions;

import com.intellij.database.editor.DatabaseEditorHelper;
import com.intellij.database.psi.DbElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DbActionUtils {
    private DbActionUtils() {
    }

    /** An open console of the object's data source when {@code preferExisting}, else a new console opened in an editor. */
    public static @Nullable Editor findOrCreateEditor(@NotNull DbElement element, boolean preferExisting) {
        Project project = element.getProject();
        FileEditorManager manager = FileEditorManager.getInstance(project);
        String id = element.getDataSource().getUniqueId();
        if (preferExisting) {
            for (VirtualFile file : manager.getOpenFiles()) {
                if (id.equals(file.getUserData(DatabaseEditorHelper.DATA_SOURCE_KEY))) {
                    return manager.openTextEditor(new OpenFileDescriptor(project, file), true);
                }
            }
        }
        VirtualFile file = DatabaseEditorHelper.createConsoleFile(element.getDataSource());
        if (file == null) return null;
        DatabaseEditorHelper.openConsoleForFile(project, element.getDataSource(), null, file);
        return manager.openTextEditor(new OpenFileDescriptor(project, file), true);
    }

    public static void moveCaretToEnd(@NotNull Editor editor) {
        editor.getCaretModel().moveToOffset(editor.getDocument().getTextLength());
    }
}
