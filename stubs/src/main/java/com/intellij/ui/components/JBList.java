// Stand-in for the IntelliJ Platform's JBList: a JList with an empty text and list-of-items constructors.
package com.intellij.ui.components;

import com.intellij.util.ui.ComponentWithEmptyText;
import com.intellij.util.ui.StatusText;
import org.jetbrains.annotations.NotNull;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import java.awt.Graphics;
import java.util.Collection;

public class JBList<E> extends JList<E> implements ComponentWithEmptyText {
    private final StatusText emptyText = new StatusText(this) {
        @Override
        protected boolean isStatusVisible() { return getModel().getSize() == 0; }
    };
    private boolean busy;

    public JBList() { super(new DefaultListModel<>()); }

    public JBList(@NotNull ListModel<E> model) { super(model); }

    @SafeVarargs
    public JBList(E @NotNull ... items) { this(java.util.Arrays.asList(items)); }

    public JBList(@NotNull Collection<? extends E> items) {
        super(new DefaultListModel<>());
        DefaultListModel<E> model = (DefaultListModel<E>) getModel();
        for (E e : items) model.addElement(e);
    }

    @Override public @NotNull StatusText getEmptyText() { return emptyText; }

    public void setEmptyText(@NotNull String text) { emptyText.setText(text); }

    /**
     * Only stores the flag and repaints in this stub; the platform's JBList draws a busy indicator
     * over the list while it is set.
     */
    public void setPaintBusy(boolean paintBusy) { busy = paintBusy; repaint(); }

    public boolean isPaintBusy() { return busy; }

    public int getItemsCount() { return getModel().getSize(); }


    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        emptyText.paint(this, g);
    }
}
