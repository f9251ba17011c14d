// Stand-in for the IntelliJ Platform's JBPanelWithEmptyText: a panel that shows a text while it holds no component.
package com.intellij.ui.components;

import com.intellij.util.ui.ComponentWithEmptyText;
import com.intellij.util.ui.StatusText;
import org.jetbrains.annotations.NotNull;

import java.awt.Graphics;
import java.awt.LayoutManager;

public class JBPanelWithEmptyText extends JBPanel<JBPanelWithEmptyText> implements ComponentWithEmptyText {
    private final StatusText emptyText = new StatusText(this) {
        @Override
        protected boolean isStatusVisible() { return getComponentCount() == 0; }
    };

    public JBPanelWithEmptyText() { super(); }

    public JBPanelWithEmptyText(LayoutManager layout) { super(layout); }

    @Override public @NotNull StatusText getEmptyText() { return emptyText; }

    public JBPanelWithEmptyText withEmptyText(String text) { emptyText.setText(text); return this; }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        emptyText.paint(this, g);
    }
}
