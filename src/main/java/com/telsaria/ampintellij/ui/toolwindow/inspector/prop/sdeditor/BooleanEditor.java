/*
 * Checkbox editor for inspector properties: setProperty seeds the box from the row's current
 * value, and each click stores the new Boolean and ends editing at once through stopEditing. Only
 * Boolean TRUE shows as checked, so null or other values appear unchecked. Such values are still
 * kept unchanged in myValue until the user clicks.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor;

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BooleanEditor extends JpaBaseComponentEditor {

    private final JPanel myPanel;
    private final JCheckBox myCheckBox = new JBCheckBox();

    /**
     * Holds the raw property value until the first click; from then on it is a Boolean.
     */
    private Object myValue;

    public BooleanEditor() {
        myCheckBox.addActionListener(this::checkBoxChanged);
        this.myPanel = new JBPanel(new BorderLayout());
        myPanel.add(myCheckBox, BorderLayout.BEFORE_LINE_BEGINS);
    }

    public BooleanEditor(boolean enabled) {
        myCheckBox.addActionListener(this::checkBoxChanged);
        // A disabled Swing checkbox fires no action events from clicks, so the value cannot change
        // through the UI.
        myCheckBox.setEnabled(enabled);
        this.myPanel = new JBPanel(new BorderLayout());
        myPanel.add(myCheckBox, BorderLayout.BEFORE_LINE_BEGINS);
    }

    private void checkBoxChanged(ActionEvent actionEvent) {
        myValue = myCheckBox.isSelected();
        // Committing on every toggle means the user needs no separate confirm step.
        stopEditing(myValue);
    }

    @Override
    public @NotNull JComponent getComponent() {
        return myPanel;
    }

    @Override
    public @Nullable Object getValue() {
        return myValue;
    }

    @Override
    public void setProperty(@NotNull InspectorModelItem<?, ?> propertyItem) {
        super.setProperty(propertyItem);
        Object propValue = myPropertyItem.getValue();
        myValue = propValue;
        myCheckBox.setSelected(Boolean.TRUE.equals(propValue));
    }
}
