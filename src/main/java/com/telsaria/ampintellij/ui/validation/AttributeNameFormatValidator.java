/*
 * Accepts blank text, or names that start with a lowercase letter followed only by word
 * characters.
 */
package com.telsaria.ampintellij.ui.validation;

import javax.swing.JComponent;

public class AttributeNameFormatValidator extends AbstractNotEmptyStringValidator {

    /**
     * matches() needs the whole string to fit. So "userName" passes, while "UserName", "1abc" and
     * "user-name" fail.
     */
    String PATTERN = "\\b[a-z]+[\\w\\d_]*";

    public AttributeNameFormatValidator(String errorMessage, JComponent component) {
        super(errorMessage, component);
    }

    @Override
    protected boolean isValidNotEmptyValue(String value) {
        return value != null && value.matches(PATTERN);
    }
}
