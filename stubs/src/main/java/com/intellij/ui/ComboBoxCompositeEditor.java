// Stand-in for the IntelliJ Platform's ComboBoxCompositeEditor: a combo box editor made of a field and extra components beside it.
package com.intellij.ui;

import javax.swing.ComboBoxEditor;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

public class ComboBoxCompositeEditor<I, F extends JComponent> extends JPanel implements ComboBoxEditor {
    private final F myField;

    public ComboBoxCompositeEditor(F field, JComponent... components) {
        super(new BorderLayout());
        myField = field;
        setOpaque(false);
        add(field, BorderLayout.CENTER);
        JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
        right.setOpaque(false);
        for (JComponent c : components) right.add(c);
        add(right, BorderLayout.EAST);
    }

    public F getField() { return myField; }

    @Override public Component getEditorComponent() { return this; }

    @Override
    public void setItem(Object anObject) {
        if (myField instanceof JTextComponent text) text.setText(anObject == null ? "" : anObject.toString());
        else if (myField instanceof TextAccessor accessor) accessor.setText(anObject == null ? "" : anObject.toString());
    }

    @Override
    public Object getItem() {
        if (myField instanceof JTextComponent text) return text.getText();
        if (myField instanceof TextAccessor accessor) return accessor.getText();
        return null;
    }

    @Override public void selectAll() { if (myField instanceof JTextComponent text) text.selectAll(); }

    @Override public void addActionListener(ActionListener l) { }

    @Override public void removeActionListener(ActionListener l) { }
}
