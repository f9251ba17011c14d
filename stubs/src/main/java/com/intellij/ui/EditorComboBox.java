// Stand-in for the IntelliJ Platform's EditorComboBox: an editable combo box whose text lives in a Document.
package com.intellij.ui;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import java.awt.Component;
import java.awt.event.ActionListener;

@SuppressWarnings({"rawtypes", "unchecked"})
public class EditorComboBox extends ComboBox implements TextAccessor {
    private final Project myProject;
    private final FileType myFileType;
    private Document myDocument;
    private final EditorTextField myEditorField;
    private Object myItemToShow;

    public EditorComboBox(@NotNull String text) { this(EditorFactory.getInstance().createDocument(text), null, null); }

    public EditorComboBox(@NotNull String text, @Nullable Project project, @Nullable FileType fileType) {
        this(EditorFactory.getInstance().createDocument(text), project, fileType);
    }

    public EditorComboBox(@Nullable Document document, @Nullable Project project, @Nullable FileType fileType) {
        this(document, project, fileType, false);
    }

    public EditorComboBox(@Nullable Document document, @Nullable Project project, @Nullable FileType fileType, boolean isViewer) {
        super(new DefaultComboBoxModel<>());
        myProject = project;
        myFileType = fileType;
        myDocument = document != null ? document : EditorFactory.getInstance().createDocument("");
        myEditorField = new EditorTextField(myDocument, project, fileType, isViewer);
        setEditable(true);
        setEditor(new ComboBoxEditor() {
            @Override public Component getEditorComponent() { return myEditorField; }

            // until the combo is shown its editor is not set up: the item waits for addNotify, and the document's listeners hear it then
            @Override public void setItem(Object anObject) {
                if (!isDisplayable()) myItemToShow = anObject;
                else if (anObject != null && !anObject.toString().equals(getText())) setText(anObject.toString());
            }

            @Override public Object getItem() { return getText(); }

            @Override public void selectAll() { myEditorField.selectAll(); }

            @Override public void addActionListener(ActionListener l) { }

            @Override public void removeActionListener(ActionListener l) { }
        });
    }

    public Project getProject() { return myProject; }

    public @Nullable FileType getFileType() { return myFileType; }

    public Document getDocument() { return myDocument; }

    /** Puts a new document under the field; a null one leaves the field empty. */
    public void setDocument(Document document) {
        myDocument = document != null ? document : EditorFactory.getInstance().createDocument("");
        myEditorField.setDocument(myDocument);
    }

    public @NotNull EditorTextField getEditorTextField() { return myEditorField; }

    public @Nullable com.intellij.openapi.editor.Editor getEditorEx() { return myEditorField.getEditor(); }

    @Override public @NotNull String getText() { return myDocument.getText(); }

    @Override public void setText(@Nullable String text) {
        myItemToShow = null;
        myDocument.setText(text == null ? "" : text);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        if (myItemToShow != null) setText(myItemToShow.toString());
    }

    public void addDocumentListener(@NotNull DocumentListener listener) { myEditorField.addDocumentListener(listener); }

    public void removeDocumentListener(@NotNull DocumentListener listener) { myEditorField.removeDocumentListener(listener); }

    public void setHistory(String[] history) {
        setModel(new DefaultComboBoxModel<>(history));
    }

    public String[] getHistory() {
        String[] result = new String[getModel().getSize()];
        for (int i = 0; i < result.length; i++) result[i] = String.valueOf(getModel().getElementAt(i));
        return result;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setRenderer(javax.swing.ListCellRenderer renderer) { super.setRenderer(renderer); }

    public void prependItem(@NotNull String item) {
        DefaultComboBoxModel<Object> model = (DefaultComboBoxModel<Object>) getModel();
        model.removeElement(item);
        model.insertElementAt(item, 0);
    }

    public void appendItem(@NotNull String item) { ((DefaultComboBoxModel<Object>) getModel()).addElement(item); }

    @Override
    public void setSelectedItem(Object item) {
        super.setSelectedItem(item);
        if (item != null && !item.toString().equals(getText())) setText(item.toString());
    }
}
