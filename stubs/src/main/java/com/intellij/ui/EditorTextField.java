// Stand-in for the IntelliJ Platform's EditorTextField: a one-line (or more) editor over a Document, made when the field is shown.
package com.intellij.ui;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

public class EditorTextField extends JPanel implements TextAccessor {
    private Document myDocument;
    private final Project myProject;
    private FileType myFileType;
    private EditorEx myEditor;
    private boolean myIsViewer;
    private boolean myOneLineMode;
    private String myPlaceholder;
    private final List<DocumentListener> myDocumentListeners = new ArrayList<>();
    private final List<EditorSettingsProvider> mySettingsProviders = new ArrayList<>();

    public EditorTextField() { this(""); }

    public EditorTextField(@NotNull String text) { this(EditorFactory.getInstance().createDocument(text), null, null); }

    public EditorTextField(@NotNull String text, @Nullable Project project, @Nullable FileType fileType) {
        this(EditorFactory.getInstance().createDocument(text), project, fileType);
    }

    public EditorTextField(@Nullable Project project, @Nullable FileType fileType) { this("", project, fileType); }

    public EditorTextField(@Nullable Document document, @Nullable Project project, @Nullable FileType fileType) {
        this(document, project, fileType, false, true);
    }

    public EditorTextField(@Nullable Document document, @Nullable Project project, @Nullable FileType fileType, boolean isViewer) {
        this(document, project, fileType, isViewer, true);
    }

    public EditorTextField(@Nullable Document document, @Nullable Project project, @Nullable FileType fileType, boolean isViewer, boolean oneLineMode) {
        super(new BorderLayout());
        myDocument = document != null ? document : EditorFactory.getInstance().createDocument("");
        myProject = project;
        myFileType = fileType;
        myIsViewer = isViewer;
        myOneLineMode = oneLineMode;
        setOpaque(false);
    }

    public @Nullable Project getProject() { return myProject; }

    public @NotNull Document getDocument() { return myDocument; }

    public void setDocument(@NotNull Document document) {
        for (DocumentListener l : myDocumentListeners) myDocument.removeDocumentListener(l);
        myDocument = document;
        for (DocumentListener l : myDocumentListeners) myDocument.addDocumentListener(l);
        if (myEditor != null) {
            releaseEditor();
            initEditor();
        }
    }

    public @Nullable FileType getFileType() { return myFileType; }

    public void setFileType(@Nullable FileType fileType) { myFileType = fileType; }

    public void setNewDocumentAndFileType(@Nullable FileType fileType, @NotNull Document document) {
        myFileType = fileType;
        setDocument(document);
    }

    @Override
    public @NotNull String getText() { return myDocument.getText(); }

    @Override
    public void setText(@Nullable String text) { myDocument.setText(text == null ? "" : text); }

    public void addDocumentListener(@NotNull DocumentListener listener) {
        myDocumentListeners.add(listener);
        myDocument.addDocumentListener(listener);
    }

    public void removeDocumentListener(@NotNull DocumentListener listener) {
        myDocumentListeners.remove(listener);
        myDocument.removeDocumentListener(listener);
    }

    public void addSettingsProvider(@NotNull EditorSettingsProvider provider) {
        mySettingsProviders.add(provider);
        if (myEditor != null) provider.customizeSettings(myEditor);
    }

    public boolean removeSettingsProvider(@NotNull EditorSettingsProvider provider) { return mySettingsProviders.remove(provider); }

    /** The editor, once the field has been shown (null before). */
    public @Nullable Editor getEditor() { return myEditor; }

    public boolean isViewer() { return myIsViewer; }

    public void setViewer(boolean viewer) {
        myIsViewer = viewer;
        if (myEditor != null) myEditor.setViewer(viewer);
    }

    public boolean isOneLineMode() { return myOneLineMode; }

    public void setOneLineMode(boolean oneLineMode) {
        myOneLineMode = oneLineMode;
        if (myEditor != null) myEditor.setOneLineMode(oneLineMode);
    }

    public void setPlaceholder(@Nullable String text) {
        myPlaceholder = text;
        if (myEditor != null) myEditor.setPlaceholder(text);
    }

    /**
     * The flag is ignored in this stub, so the field keeps the editor's own font; in the IntelliJ
     * Platform, the flag chooses between the look-and-feel font and the editor font.
     */
    public void setFontInheritedFromLAF(boolean fromLAF) { }

    /**
     * The flag is ignored in this stub, so showing the placeholder is left to the editor's
     * setPlaceholder; in the IntelliJ Platform, the flag keeps the placeholder visible while the
     * empty field has focus.
     */
    public void setShowPlaceholderWhenFocused(boolean show) { }

    public void selectAll() { if (myEditor != null) myEditor.getSelectionModel().setSelection(0, myDocument.getTextLength()); }

    public void setCaretPosition(int position) { if (myEditor != null) myEditor.getCaretModel().moveToOffset(position); }

    protected boolean shouldHaveBorder() { return true; }

    /** Makes the editor; subclasses may adjust the one made here. */
    protected @NotNull EditorEx createEditor() {
        EditorEx editor = (EditorEx) (myIsViewer ? EditorFactory.getInstance().createViewer(myDocument, myProject)
                : EditorFactory.getInstance().createEditor(myDocument, myProject));
        editor.setOneLineMode(myOneLineMode);
        editor.setViewer(myIsViewer);
        if (myPlaceholder != null) editor.setPlaceholder(myPlaceholder);
        if (myOneLineMode) {
            editor.setHorizontalScrollbarVisible(false);
            editor.setVerticalScrollbarVisible(false);
        }
        return editor;
    }

    private void initEditor() {
        myEditor = createEditor();
        for (EditorSettingsProvider p : mySettingsProviders) p.customizeSettings(myEditor);
        JComponent component = myEditor.getComponent();
        component.setEnabled(isEnabled());
        add(component, BorderLayout.CENTER);
        revalidate();
    }

    private void releaseEditor() {
        if (myEditor == null) return;
        remove(myEditor.getComponent());
        EditorFactory.getInstance().releaseEditor(myEditor);
        myEditor = null;
    }

    @Override
    public void addNotify() {
        if (myEditor == null) initEditor();
        super.addNotify();
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        releaseEditor();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (myEditor != null) {
            myEditor.getContentComponent().setEnabled(enabled);
            myEditor.getComponent().setEnabled(enabled);
        }
    }

    public @NotNull JComponent getComponent() { return this; }

    public @NotNull JComponent getFocusTarget() { return myEditor != null ? myEditor.getContentComponent() : this; }

    @Override
    public boolean requestFocusInWindow() { return myEditor != null ? myEditor.getContentComponent().requestFocusInWindow() : super.requestFocusInWindow(); }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) return super.getPreferredSize();
        Dimension size = super.getPreferredSize();
        if (myOneLineMode) size.height = Math.max(size.height, 26);
        size.width = Math.max(size.width, 100);
        return size;
    }
}
