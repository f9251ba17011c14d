/*
 * Rejects missing values: null, and strings that are empty or only whitespace. Any other object
 * passes, whatever its contents.
 */
package com.telsaria.ampintellij.ui.validation;

import javax.swing.JComponent;

import org.apache.commons.lang3.StringUtils;

public class RequiredValidator extends AbstractValueModelValidator<Object> {

    public RequiredValidator(String errorMessage, JComponent component) {
        super(errorMessage, component);
    }

    @Override
    protected boolean isValidValue(Object value) {
        return !isEmptyValue(value);
    }

    private boolean isEmptyValue(Object value) {
        // The instanceof check runs before the cast, so non-string values never reach isBlank.
        return value == null || value instanceof String && StringUtils.isBlank((String) value);
    }

    @Override
    public Class<Object> getType() {
        return Object.class;
    }
}
