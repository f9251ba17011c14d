// Stand-in for the IntelliJ Platform's FixedSizeButton: a square "…" button sized to a neighbouring component.
package com.intellij.openapi.ui;

import javax.swing.JButton;
import javax.swing.JComponent;
import java.awt.Dimension;
import java.awt.Insets;

public class FixedSizeButton extends JButton {
    private final JComponent myComponent;
    private final int mySize;

    public FixedSizeButton() { this(-1, null); }

    public FixedSizeButton(JComponent component) { this(-1, component); }

    public FixedSizeButton(int size) { this(size, null); }

    private FixedSizeButton(int size, JComponent component) {
        super("…");
        mySize = size;
        myComponent = component;
        setMargin(new Insets(0, 0, 0, 0));
        setFocusable(false);
    }

    public JComponent getAttachedComponent() { return myComponent; }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) return super.getPreferredSize();
        int side = mySize > 0 ? mySize : myComponent != null ? myComponent.getPreferredSize().height : super.getPreferredSize().height;
        // The width is at least 20 here, so below that height the button is wider than tall, while
        // the platform's button is square.
        return new Dimension(Math.max(side, 20), side);
    }

    @Override
    public Dimension getMinimumSize() { return getPreferredSize(); }

    @Override
    public Dimension getMaximumSize() { return getPreferredSize(); }
}
