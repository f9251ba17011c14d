// Stand-in for the IntelliJ Platform's JBTextArea: a JTextArea with an empty text.
package com.intellij.ui.components;

import com.intellij.util.ui.ComponentWithEmptyText;
import com.intellij.util.ui.StatusText;
import org.jetbrains.annotations.NotNull;

import javax.swing.JTextArea;
import java.awt.Graphics;

public class JBTextArea extends JTextArea implements ComponentWithEmptyText {
    private final StatusText emptyText = new StatusText(this) {
        @Override
        protected boolean isStatusVisible() { return getDocument().getLength() == 0; }
    };

    public JBTextArea() { super(); }

    public JBTextArea(String text) { super(text); }

    public JBTextArea(int rows, int columns) { super(rows, columns); }

    public JBTextArea(String text, int rows, int columns) { super(text, rows, columns); }

    @Override public @NotNull StatusText getEmptyText() { return emptyText; }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (!hasFocus()) emptyText.paint(this, g);
    }
}
