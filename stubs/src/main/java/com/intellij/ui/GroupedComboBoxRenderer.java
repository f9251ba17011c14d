// Stand-in for the IntelliJ Platform's GroupedComboBoxRenderer: a combo box renderer with separators between groups of items.
package com.intellij.ui;

import com.intellij.openapi.ui.popup.ListSeparator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import java.awt.BorderLayout;
import java.awt.Component;

public abstract class GroupedComboBoxRenderer<T> implements ListCellRenderer<T> {
    private final SimpleColoredComponent myItem = new SimpleColoredComponent();

    public GroupedComboBoxRenderer() { }

    public GroupedComboBoxRenderer(@Nullable JComponent component) { }

    public @NotNull String getText(T item) { return String.valueOf(item); }

    public @Nullable String getSecondaryText(T item) { return null; }

    public @Nullable Icon getIcon(T item) { return null; }

    public int getMaxWidth() { return -1; }

    public abstract @Nullable ListSeparator separatorFor(T value);

    /** Fills the row; the default writes the item's text, secondary text and icon. */
    public void customize(@NotNull SimpleColoredComponent item, T value, int index, boolean isSelected, boolean cellHasFocus) {
        if (item.getCharSequence(false).length() == 0) item.append(getText(value));
        String secondary = getSecondaryText(value);
        if (secondary != null) item.append("  " + secondary, SimpleTextAttributes.GRAYED_ATTRIBUTES);
        if (item.getIcon() == null) item.setIcon(getIcon(value));
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {
        myItem.clear();
        myItem.setFont(list.getFont());
        myItem.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        myItem.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        customize(myItem, value, index, isSelected, cellHasFocus);
        ListSeparator separator = index >= 0 ? separatorFor(value) : null;
        if (separator == null) return myItem;
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(list.getBackground());
        JPanel header = new JPanel(new BorderLayout());
        header.setOpaque(false);
        if (index > 0) header.add(new JSeparator(), BorderLayout.NORTH);
        if (separator.getText() != null && !separator.getText().isEmpty()) {
            JLabel title = new JLabel(separator.getText());
            title.setForeground(com.intellij.util.ui.UIUtil.getContextHelpForeground());
            header.add(title, BorderLayout.CENTER);
        }
        panel.add(header, BorderLayout.NORTH);
        panel.add(myItem, BorderLayout.CENTER);
        return panel;
    }
}
