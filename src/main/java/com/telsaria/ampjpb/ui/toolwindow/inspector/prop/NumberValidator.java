/*
 * Checks that a property value parses as a number by passing its string form to the given parser.
 * A NumberFormatException yields a localized message, and a valid, null or blank value yields
 * null.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop;

import com.telsaria.ampintellij.msg.ToolWindowResourceBundle;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.SdValidator;

import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

public class NumberValidator implements SdValidator {

    private static final String NUMBER_VALIDATION_MESSAGE = ToolWindowResourceBundle.message("TabularPropertiesEditor.validation.number");

    private Consumer<String> parser;

    public NumberValidator(Consumer<String> parser) {
        this.parser = parser;
    }

    @Override
    public String validatePropertyValue(@Nullable Object value) {
        String stringValue = value != null ? value.toString() : null;
        // Blank or null input is never parsed, so an empty cell passes. Any exception other than
        // NumberFormatException reaches the caller.
        if (StringUtils.isNotBlank(stringValue)) {
            try {
                parser.accept(stringValue);
            } catch (NumberFormatException e) {
                return NUMBER_VALIDATION_MESSAGE;
            }
        }
        return null;
    }
}
