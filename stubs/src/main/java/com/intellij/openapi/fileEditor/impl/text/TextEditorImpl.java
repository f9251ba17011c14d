// Stand-in for the IntelliJ Platform's text editor: an Editor over the file's document.
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class TextEditorImpl extends UserDataHolderBase implements TextEditor {
    private final Project project;
    private final VirtualFile file;
    private final Editor editor;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public TextEditorImpl(@NotNull Project project, @NotNull VirtualFile file) {
        this.project = project;
        this.file = file;
        Document document = FileDocumentManager.getInstance().getDocument(file);
        if (document == null) document = EditorFactory.getInstance().createDocument("");
        editor = EditorFactory.getInstance().createEditor(document, project, file, !document.isWritable(), EditorKind.MAIN_EDITOR);
    }

    public @NotNull Project getProject() {
        return project;
    }

    @Override
    public @NotNull Editor getEditor() {
        return editor;
    }

    @Override
    public @NotNull JComponent getComponent() {
        return editor.getComponent();
    }

    @Override
    public @Nullable JComponent getPreferredFocusedComponent() {
        return editor.getContentComponent();
    }

    @Override
    public @NotNull String getName() {
        return "Text";
    }

    /**
     * The state is ignored here, while the platform restores caret, selection and scroll position
     * from a text editor state.
     */
    @Override
    public void setState(@NotNull FileEditorState state) {
    }

    @Override
    public boolean isModified() {
        return FileDocumentManager.getInstance().isFileModified(file);
    }

    @Override
    public boolean isValid() {
        return file.isValid();
    }

    @Override
    public void addPropertyChangeListener(@NotNull PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(@NotNull PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public @NotNull VirtualFile getFile() {
        return file;
    }

    @Override
    public boolean canNavigateTo(@NotNull Navigatable navigatable) {
        return navigatable instanceof OpenFileDescriptor descriptor && descriptor.getFile().equals(file);
    }

    @Override
    public void navigateTo(@NotNull Navigatable navigatable) {
        if (navigatable instanceof OpenFileDescriptor descriptor) descriptor.navigateIn(editor);
    }

    @Override
    public void dispose() {
        EditorFactory.getInstance().releaseEditor(editor);
    }

    @Override
    public String toString() {
        return "TextEditorImpl(" + file.getPath() + ")";
    }
}
