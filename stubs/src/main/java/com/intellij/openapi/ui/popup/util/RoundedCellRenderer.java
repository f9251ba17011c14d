// Stand-in for the IntelliJ Platform's RoundedCellRenderer: wraps a list renderer (drawn as it is here).
package com.intellij.openapi.ui.popup.util;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Component;

public class RoundedCellRenderer<T> implements ListCellRenderer<T> {
    private final ListCellRenderer<T> myRenderer;

    public RoundedCellRenderer(ListCellRenderer<T> renderer) { myRenderer = renderer; }

    /**
     * The flag is ignored here; the platform uses it to keep the wrapped renderer's own
     * background.
     */
    public RoundedCellRenderer(ListCellRenderer<T> renderer, boolean respectRendererBackground) { this(renderer); }

    @Override
    public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {
        return myRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
}
