// Stand-in for the IntelliJ Platform's JBTextField: a JTextField that shows an empty text while blank.
package com.intellij.ui.components;

import com.intellij.util.ui.ComponentWithEmptyText;
import com.intellij.util.ui.StatusText;
import org.jetbrains.annotations.NotNull;

import java.awt.Graphics;

public class JBTextField extends javax.swing.JTextField implements ComponentWithEmptyText, com.intellij.ui.TextAccessor {
    private final StatusText emptyText = new StatusText(this) {
        @Override
        protected boolean isStatusVisible() { return getDocument() == null || getDocument().getLength() == 0; }
    };

    public JBTextField() { super(); }

    public JBTextField(int columns) { super(columns); }

    public JBTextField(String text) { super(text); }

    public JBTextField(String text, int columns) { super(text, columns); }

    @Override public @NotNull StatusText getEmptyText() { return emptyText; }

    /**
     * Sets the field's own text here, whereas the platform's method only sets which text shows the
     * empty text.
     */
    public void setTextToTriggerEmptyTextStatus(String text) { setText(text); }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (!hasFocus()) emptyText.paint(this, g);
    }
}
