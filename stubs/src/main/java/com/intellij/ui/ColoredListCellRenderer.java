// Stand-in for the IntelliJ Platform's ColoredListCellRenderer: a list renderer the code fills with styled fragments.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Color;
import java.awt.Component;

public abstract class ColoredListCellRenderer<T> extends SimpleColoredComponent implements ListCellRenderer<T> {
    protected boolean mySelected;
    protected Color myForeground;
    protected Color mySelectionForeground;

    public ColoredListCellRenderer() { }

    /**
     * The combo box argument is ignored in this stub, unlike in the platform renderer, which keeps
     * it.
     */
    public ColoredListCellRenderer(JComboBox<?> comboBox) { }

    @Override
    public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
        clear();
        mySelected = selected;
        myForeground = list.getForeground();
        mySelectionForeground = list.getSelectionForeground();
        setBackground(selected ? list.getSelectionBackground() : list.getBackground());
        setForeground(selected ? mySelectionForeground : myForeground);
        setFont(list.getFont());
        customizeCellRenderer(list, value, index, selected, hasFocus);
        return this;
    }

    protected abstract void customizeCellRenderer(@NotNull JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus);
}
