// Stand-in for the IntelliJ Platform's TextFieldWithBrowseButton: a text field with a "…" button.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.ui.TextAccessor;
import com.intellij.ui.components.JBTextField;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTextField;
import java.awt.event.ActionListener;

public class TextFieldWithBrowseButton extends ComponentWithBrowseButton<JTextField> implements TextAccessor {
    public TextFieldWithBrowseButton() { this((ActionListener) null); }

    public TextFieldWithBrowseButton(JTextField field) { this(field, null); }

    public TextFieldWithBrowseButton(JTextField field, @Nullable ActionListener browseActionListener) {
        super(field, browseActionListener);
    }

    /**
     * The parent disposable is ignored in this stub, while the platform class registers itself
     * with it for disposal.
     */
    public TextFieldWithBrowseButton(JTextField field, @Nullable ActionListener browseActionListener, @Nullable Disposable parent) {
        this(field, browseActionListener);
    }

    public TextFieldWithBrowseButton(@Nullable ActionListener browseActionListener) { this(new JBTextField(), browseActionListener); }

    /**
     * The parent disposable is ignored here too, unlike the platform class.
     */
    public TextFieldWithBrowseButton(@Nullable ActionListener browseActionListener, @Nullable Disposable parent) {
        this(new JBTextField(), browseActionListener);
    }

    public @NotNull JTextField getTextField() { return getChildComponent(); }

    @Override
    public @NotNull String getText() { return getTextField().getText(); }

    @Override
    public void setText(@Nullable String text) { getTextField().setText(text); }

    public void setEditable(boolean editable) { getTextField().setEditable(editable); }

    public boolean isEditable() { return getTextField().isEditable(); }

    public void addBrowseFolderListener(@NotNull TextBrowseFolderListener listener) {
        addBrowseFolderListener(null, listener);
        installPathCompletion(listener.myFileChooserDescriptor, null);
    }

    /** Completion of typed paths; nothing here beyond the plain text field. */
    protected void installPathCompletion(@Nullable FileChooserDescriptor fileChooserDescriptor, @Nullable Disposable parent) { }

    public void addBrowseFolderListener(@Nullable Project project, @NotNull FileChooserDescriptor descriptor) {
        addBrowseFolderListener(new TextBrowseFolderListener(descriptor, project));
    }

    public void addBrowseFolderListener(@Nullable String title, @Nullable String description, @Nullable Project project,
                                        @NotNull FileChooserDescriptor descriptor) {
        if (title != null) descriptor.setTitle(title);
        if (description != null) descriptor.setDescription(description);
        addBrowseFolderListener(project, descriptor);
    }
}
