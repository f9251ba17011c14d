// Stand-in for the IntelliJ Platform's SimpleListCellRenderer: a JBLabel list renderer the code fills per item.
package com.intellij.ui;

import com.intellij.ui.components.JBLabel;
import org.jetbrains.annotations.NotNull;


import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Component;
import java.util.function.Function;

public abstract class SimpleListCellRenderer<T> extends JBLabel implements ListCellRenderer<T> {
    public interface Customizer<T> {
        void customize(@NotNull JBLabel label, T value, int index);
    }

    public static <T> @NotNull SimpleListCellRenderer<T> create(@NotNull String nullValue, @NotNull Function<? super T, String> getText) {
        return new SimpleListCellRenderer<>() {
            @Override
            public void customize(@NotNull JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
                setText(value == null ? nullValue : getText.apply(value));
            }
        };
    }

    public static <T> @NotNull SimpleListCellRenderer<T> create(@NotNull Customizer<? super T> customizer) {
        return new SimpleListCellRenderer<>() {
            @Override
            public void customize(@NotNull JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
                customizer.customize(this, value, index);
            }
        };
    }

    public SimpleListCellRenderer() { setOpaque(true); }

    @Override
    public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {
        setText(null);
        setIcon(null);
        setToolTipText(null);
        setFont(list.getFont());
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        customize(list, value, index, isSelected, cellHasFocus);
        if (getText() == null || getText().isEmpty()) setText(" ");
        return this;
    }

    public abstract void customize(@NotNull JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus);

}
