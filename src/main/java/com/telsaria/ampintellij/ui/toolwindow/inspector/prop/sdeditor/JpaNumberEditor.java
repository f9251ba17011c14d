/*
 * Text-field editor that parses committed text into the numeric type chosen at construction. Blank
 * text commits the row's default value instead of a parsed number.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor;

import com.intellij.ui.components.JBTextField;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JpaNumberEditor extends TextFieldEditor<JBTextField> {

    private final NumberType propertyType;

    public JpaNumberEditor(@NotNull NumberType propertyType) {
        this.propertyType = propertyType;
    }

    @Override
    protected JBTextField createEditorComponent() {
        return new JBTextField();
    }

    @Override
    protected boolean commitValue(@Nullable Object newValue) {
        // Validators see the raw text before any parsing.
        if (validate(newValue)) {
            String stringValue = newValue != null ? newValue.toString() : null;
            // For example, "42" with INTEGER stores Integer 42, while " " or null goes to the
            // default-value branch.
            if (StringUtils.isNotBlank(stringValue)) {
                try {
                    switch (propertyType) {
                        case INTEGER -> myValue = Integer.parseInt(stringValue);
                        case LONG -> myValue = Long.parseLong(stringValue);
                        case FLOAT -> myValue = Float.parseFloat(stringValue);
                        case DOUBLE -> myValue = Double.parseDouble(stringValue);
                        default -> {
                            return false;
                        }
                    }
                } catch (NumberFormatException e) {
                    //do nothing
                }
            } else {
                myValue = myPropertyItem.getDefaultValue();
            }

            // Lets the no-argument stopEditing skip committing the field text a second time.
            isCommitted = true;
            return true;
        }

        return false;
    }

    public enum NumberType {INTEGER, LONG, FLOAT, DOUBLE}
}
