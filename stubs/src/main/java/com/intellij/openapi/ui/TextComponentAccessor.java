// Stand-in for the IntelliJ Platform's TextComponentAccessor: reads and writes the text of a component.
package com.intellij.openapi.ui;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public interface TextComponentAccessor<T> {
    TextComponentAccessor<JTextField> TEXT_FIELD_WHOLE_TEXT = new TextComponentAccessor<>() {
        @Override public String getText(JTextField c) { return c.getText(); }

        @Override public void setText(JTextField c, String text) { c.setText(text); }
    };

    TextComponentAccessor<JComboBox<?>> STRING_COMBOBOX_WHOLE_TEXT = new TextComponentAccessor<>() {
        @Override public String getText(JComboBox<?> c) { Object item = c.getSelectedItem(); return item == null ? "" : item.toString(); }

        @Override public void setText(JComboBox<?> c, String text) { c.setSelectedItem(text); }
    };

    String getText(T component);

    void setText(T component, String text);
}
