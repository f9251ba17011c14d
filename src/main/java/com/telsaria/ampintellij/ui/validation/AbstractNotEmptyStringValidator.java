/*
 * Lets blank strings pass and leaves the check of non-blank strings to subclasses, so an empty
 * optional field never triggers an error.
 */
package com.telsaria.ampintellij.ui.validation;

import javax.swing.JComponent;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractNotEmptyStringValidator extends AbstractStringValidator {

    public AbstractNotEmptyStringValidator(String errorMessage, JComponent component) {
        super(errorMessage, component);
    }

    @Override
    protected boolean isValidValue(String value) {
        // Null, empty and whitespace-only values pass at once. Only text with content reaches
        // isValidNotEmptyValue.
        return StringUtils.isBlank(value) || isValidNotEmptyValue(value);
    }

    protected abstract boolean isValidNotEmptyValue(String value);
}
