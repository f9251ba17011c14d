/*
 * Checks that a value is an Integer or a string that parses to one. Because the declared type is
 * Object, every non-null value passes the base type check and reaches this rule.
 */
package com.telsaria.ampintellij.ui.validation;

import javax.swing.JComponent;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

public class IntegerValidator extends AbstractValueModelValidator<Object> {

    public IntegerValidator(String errorMessage, JComponent component) {
        super(errorMessage, component);
    }

    @Nullable
    protected Integer getIntegerValue(Object value) {
        // Blank strings give null and so are invalid. "12" gives 12, while "12.5" and out-of-range
        // text such as "3000000000" throw during parsing and also give null.
        if (value instanceof String) {
            String stringValue = (String) value;
            if (StringUtils.isBlank(stringValue)) {
                return null;
            } else {
                try {
                    return Integer.valueOf(stringValue);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        } else {
            // Only actual Integer instances pass among non-strings. A Long or Double gives null
            // and is invalid.
            return value instanceof Integer ? (Integer) value : null;
        }
    }

    @Override
    protected boolean isValidValue(Object value) {
        return getIntegerValue(value) != null;
    }

    @Override
    public Class<Object> getType() {
        return Object.class;
    }
}
