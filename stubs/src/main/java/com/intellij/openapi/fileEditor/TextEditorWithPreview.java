// Stand-in for the IntelliJ Platform's TextEditorWithPreview: a text editor beside a preview, laid out as chosen.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import java.beans.PropertyChangeListener;

public class TextEditorWithPreview extends UserDataHolderBase implements TextEditor {
    public enum Layout {
        SHOW_EDITOR, SHOW_PREVIEW, SHOW_EDITOR_AND_PREVIEW
    }

    protected final TextEditor myEditor;
    protected final FileEditor myPreview;
    private final String name;
    /**
     * A bare split pane, whereas the platform's component also carries a toolbar with actions that
     * switch the layout.
     */
    private final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    private Layout layout = Layout.SHOW_EDITOR_AND_PREVIEW;

    public TextEditorWithPreview(@NotNull TextEditor editor, @NotNull FileEditor preview, @NotNull String editorName) {
        myEditor = editor;
        myPreview = preview;
        name = editorName;
        split.setLeftComponent(editor.getComponent());
        split.setRightComponent(preview.getComponent());
        split.setResizeWeight(0.5);
        Disposer.register(this, editor);
        Disposer.register(this, preview);
    }

    public TextEditorWithPreview(@NotNull TextEditor editor, @NotNull FileEditor preview) {
        this(editor, preview, "TextEditorWithPreview");
    }

    public @NotNull Layout getLayout() {
        return layout;
    }

    public void setLayout(@NotNull Layout layout) {
        this.layout = layout;
        myEditor.getComponent().setVisible(layout != Layout.SHOW_PREVIEW);
        myPreview.getComponent().setVisible(layout != Layout.SHOW_EDITOR);
        split.resetToPreferredSizes();
    }

    public @NotNull TextEditor getTextEditor() {
        return myEditor;
    }

    public @NotNull FileEditor getPreviewEditor() {
        return myPreview;
    }

    @Override
    public @NotNull Editor getEditor() {
        return myEditor.getEditor();
    }

    @Override
    public @NotNull JComponent getComponent() {
        return split;
    }

    @Override
    public @Nullable JComponent getPreferredFocusedComponent() {
        return layout == Layout.SHOW_PREVIEW ? myPreview.getPreferredFocusedComponent() : myEditor.getPreferredFocusedComponent();
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public void setState(@NotNull FileEditorState state) {
        myEditor.setState(state);
    }

    @Override
    public boolean isModified() {
        return myEditor.isModified() || myPreview.isModified();
    }

    @Override
    public boolean isValid() {
        return myEditor.isValid() && myPreview.isValid();
    }

    @Override
    public void addPropertyChangeListener(@NotNull PropertyChangeListener listener) {
        myEditor.addPropertyChangeListener(listener);
        myPreview.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(@NotNull PropertyChangeListener listener) {
        myEditor.removePropertyChangeListener(listener);
        myPreview.removePropertyChangeListener(listener);
    }

    @Override
    public @Nullable VirtualFile getFile() {
        return myEditor.getFile();
    }

    @Override
    public boolean canNavigateTo(@NotNull Navigatable navigatable) {
        return myEditor.canNavigateTo(navigatable);
    }

    @Override
    public void navigateTo(@NotNull Navigatable navigatable) {
        myEditor.navigateTo(navigatable);
    }

    @Override
    public void dispose() {
    }
}
