/*
 * Fixes the validated type to String, so the base class rejects any non-String value before
 * casting it.
 */
package com.telsaria.ampintellij.ui.validation;

import javax.swing.JComponent;

public abstract class AbstractStringValidator extends AbstractValueModelValidator<String> {
    public AbstractStringValidator(String errorMessage, JComponent component) {
        super(errorMessage, component);
    }

    @Override
    public Class<String> getType() {
        return String.class;
    }
}
