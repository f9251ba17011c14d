// Stand-in for the IntelliJ Platform's JBPasswordField: a JPasswordField with an empty text.
package com.intellij.ui.components;

import com.intellij.util.ui.ComponentWithEmptyText;
import com.intellij.util.ui.StatusText;
import org.jetbrains.annotations.NotNull;

import javax.swing.JPasswordField;
import java.awt.Graphics;

public class JBPasswordField extends JPasswordField implements ComponentWithEmptyText {
    private final StatusText emptyText = new StatusText(this) {
        @Override
        protected boolean isStatusVisible() { return getDocument().getLength() == 0; }
    };

    public JBPasswordField() { super(); }

    @Override public @NotNull StatusText getEmptyText() { return emptyText; }

    /**
     * Does nothing in this stub; the platform's field shows a stored-password hint as its empty
     * text.
     */
    public void setPasswordIsStored(boolean stored) { }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (!hasFocus()) emptyText.paint(this, g);
    }
}
