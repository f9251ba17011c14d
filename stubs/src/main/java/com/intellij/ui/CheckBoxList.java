// Stand-in for the IntelliJ Platform's CheckBoxList: a list of check boxes, each holding an item.
package com.intellij.ui;

import com.intellij.ui.components.JBList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

public class CheckBoxList<T> extends JBList<JCheckBox> {
    private final Map<JCheckBox, T> myItems = new HashMap<>();
    private CheckBoxListListener myListener;

    public CheckBoxList() { this(new DefaultListModel<>()); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public CheckBoxList(@NotNull ListModel dataModel) {
        super((ListModel<JCheckBox>) dataModel);
        setCellRenderer(new ListCellRenderer<>() {
            @Override
            public Component getListCellRendererComponent(JList<? extends JCheckBox> list, JCheckBox box, int index, boolean selected, boolean focus) {
                box.setBackground(selected ? list.getSelectionBackground() : list.getBackground());
                box.setForeground(selected ? list.getSelectionForeground() : list.getForeground());
                box.setEnabled(list.isEnabled() && isEnabled(index));
                box.setOpaque(true);
                String secondaryText = getSecondaryText(index);
                if (secondaryText == null) return box;
                JPanel panel = new JPanel(new BorderLayout());
                panel.setBackground(box.getBackground());
                panel.add(box, BorderLayout.CENTER);
                JLabel label = new JLabel(secondaryText);
                label.setForeground(java.awt.Color.GRAY);
                panel.add(label, BorderLayout.EAST);
                return panel;
            }
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int index = locationToIndex(e.getPoint());
                if (index >= 0 && getCellBounds(index, index).contains(e.getPoint())) toggle(index);
            }
        });
        registerKeyboardAction(e -> {
            int index = getSelectedIndex();
            if (index >= 0) toggle(index);
        }, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), WHEN_FOCUSED);
    }

    private DefaultListModel<JCheckBox> model() { return (DefaultListModel<JCheckBox>) getModel(); }

    private void toggle(int index) {
        if (!isEnabled(index)) return;
        JCheckBox box = getModel().getElementAt(index);
        box.setSelected(!box.isSelected());
        repaint();
        if (myListener != null) myListener.checkBoxSelectionChanged(index, box.isSelected());
    }

    protected boolean isEnabled(int index) { return true; }

    /** Text shown greyed at the end of the row; none by default. */
    protected @Nullable String getSecondaryText(int index) { return null; }

    public void setCheckBoxListListener(CheckBoxListListener listener) { myListener = listener; }

    public void addItem(T item, String text, boolean selected) {
        JCheckBox box = new JCheckBox(text, selected);
        myItems.put(box, item);
        model().addElement(box);
    }

    public void updateItem(@NotNull T oldItem, @NotNull T newItem, @NotNull String newText) {
        for (int i = 0; i < getItemsCount(); i++) {
            JCheckBox box = getModel().getElementAt(i);
            if (oldItem.equals(myItems.get(box))) {
                myItems.put(box, newItem);
                box.setText(newText);
                repaint();
                return;
            }
        }
    }

    public void clear() {
        model().clear();
        myItems.clear();
    }

    public int getItemsCount() { return getModel().getSize(); }

    public @Nullable T getItemAt(int index) { return myItems.get(getModel().getElementAt(index)); }

    public boolean isItemSelected(int index) { return getModel().getElementAt(index).isSelected(); }

    public boolean isItemSelected(T item) {
        JCheckBox box = boxOf(item);
        return box != null && box.isSelected();
    }

    public void setItemSelected(T item, boolean selected) {
        JCheckBox box = boxOf(item);
        if (box != null) {
            box.setSelected(selected);
            repaint();
        }
    }

    private JCheckBox boxOf(T item) {
        for (Map.Entry<JCheckBox, T> e : myItems.entrySet()) if (java.util.Objects.equals(e.getValue(), item)) return e.getKey();
        return null;
    }
}
