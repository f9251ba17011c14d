// Stand-in for the IntelliJ Platform's ComboBox: a JComboBox with a typed selection getter; an editor or renderer set
// through its fields is used as well.
package com.intellij.openapi.ui;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;
import java.awt.Dimension;

public class ComboBox<E> extends JComboBox<E> {
    private int minimumAndPreferredWidth = -1;
    public boolean swingPopup = true;

    public ComboBox() { super(); }

    public ComboBox(int width) { this(new DefaultComboBoxModel<>(), width); }

    public ComboBox(ComboBoxModel<E> model) { super(model); }

    public ComboBox(E[] items) { super(items); }

    public ComboBox(E[] items, int width) { this(new DefaultComboBoxModel<>(items), width); }

    public ComboBox(ComboBoxModel<E> model, int width) {
        super(model);
        setMinimumAndPreferredWidth(width);
    }

    @SuppressWarnings("unchecked")
    public E getSelectedItemTyped() { return (E) getSelectedItem(); }

    public void setSelectedItemTyped(E item) { setSelectedItem(item); }

    @SuppressWarnings("unchecked")
    public E getItem() { return (E) getSelectedItem(); }

    public void setItem(E item) { setSelectedItem(item); }

    public void setSwingPopup(boolean swingPopup) { this.swingPopup = swingPopup; }

    public boolean isSwingPopup() { return swingPopup; }

    public void setMinimumAndPreferredWidth(int width) { minimumAndPreferredWidth = width; revalidate(); }

    public void setMinLength(int length) { setMinimumAndPreferredWidth(length * 8); }

    /** An editor set through the fields (a Kotlin subclass's {@code isEditable = true; editor = ...}) is shown by the UI too. */
    private void installEditor() {
        if (isEditable && editor != null && editor.getEditorComponent() != null && editor.getEditorComponent().getParent() != this
                && getUI() instanceof BasicComboBoxUI basic) {
            basic.addEditor();
        }
    }

    @Override
    public void addNotify() {
        installEditor();
        super.addNotify();
    }

    /** A renderer set through the field (a Kotlin subclass's {@code renderer = ...}) draws the popup's items too. */
    @Override
    @SuppressWarnings("unchecked")
    public void firePopupMenuWillBecomeVisible() {
        if (getUI().getAccessibleChild(this, 0) instanceof ComboPopup popup && popup.getList().getCellRenderer() != renderer) {
            popup.getList().setCellRenderer((javax.swing.ListCellRenderer<Object>) renderer);
        }
        super.firePopupMenuWillBecomeVisible();
    }

    @Override
    public Dimension getPreferredSize() {
        installEditor();
        Dimension size = super.getPreferredSize();
        if (minimumAndPreferredWidth > 0 && !isPreferredSizeSet()) size.width = minimumAndPreferredWidth;
        return size;
    }

    @Override
    public Dimension getMinimumSize() {
        installEditor();
        Dimension size = super.getMinimumSize();
        if (minimumAndPreferredWidth > 0) size.width = minimumAndPreferredWidth;
        return size;
    }
}
