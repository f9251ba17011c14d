// Stand-in for the IntelliJ Platform's FileEditor: one editor (tab) of an open file.
package com.intellij.openapi.fileEditor;

import com.intellij.codeHighlighting.BackgroundEditorHighlighter;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.beans.PropertyChangeListener;

public interface FileEditor extends UserDataHolder, Disposable {
    FileEditor[] EMPTY_ARRAY = new FileEditor[0];
    String PROP_MODIFIED = "modified";
    String PROP_VALID = "valid";
    Key<VirtualFile> FILE_KEY = Key.create("FILE_KEY");

    @NotNull JComponent getComponent();

    @Nullable JComponent getPreferredFocusedComponent();

    @NotNull String getName();

    default @NotNull FileEditorState getState(@NotNull FileEditorStateLevel level) {
        return FileEditorState.INSTANCE;
    }

    void setState(@NotNull FileEditorState state);

    default void setState(@NotNull FileEditorState state, boolean exactState) {
        setState(state);
    }

    boolean isModified();

    boolean isValid();

    default void selectNotify() {
    }

    default void deselectNotify() {
    }

    void addPropertyChangeListener(@NotNull PropertyChangeListener listener);

    void removePropertyChangeListener(@NotNull PropertyChangeListener listener);

    /** The highlighting passes behind this editor; the stand-in runs none. */
    default @Nullable BackgroundEditorHighlighter getBackgroundHighlighter() {
        return null;
    }

    default @Nullable FileEditorLocation getCurrentLocation() {
        return null;
    }

    default VirtualFile getFile() {
        return FILE_KEY.get(this);
    }
}
