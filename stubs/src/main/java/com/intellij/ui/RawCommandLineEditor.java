// Stand-in for the IntelliJ Platform's RawCommandLineEditor: a field for command line options.
package com.intellij.ui;

import com.intellij.ui.components.fields.ExpandableTextField;
import org.jetbrains.annotations.NotNull;

import javax.swing.JPanel;
import javax.swing.text.JTextComponent;
import java.awt.BorderLayout;

public class RawCommandLineEditor extends JPanel implements TextAccessor {
    private final ExpandableTextField myField = new ExpandableTextField();

    public RawCommandLineEditor() {
        super(new BorderLayout());
        add(myField, BorderLayout.CENTER);
    }

    public @NotNull ExpandableTextField getTextField() { return myField; }

    public @NotNull JTextComponent getEditorField() { return myField; }

    @Override public String getText() { return myField.getText(); }

    @Override public void setText(String text) { myField.setText(text); }
}
