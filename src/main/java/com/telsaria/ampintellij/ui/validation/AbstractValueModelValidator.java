/*
 * Base for validators that check one value and report failures against one Swing component. Checks
 * run only while that component is enabled and visible. The value's type is checked before the
 * value itself, and subclasses supply both the type and the value rule.
 */
package com.telsaria.ampintellij.ui.validation;

import com.intellij.openapi.ui.ValidationInfo;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractValueModelValidator<T> implements ValueModelValidator {
    protected String errorMessage;
    protected JComponent component;

    public AbstractValueModelValidator(String errorMessage, JComponent component) {
        this.errorMessage = errorMessage;
        this.component = component;
    }

    @Override
    public ValidationInfo validate(Object value) {
        // A disabled or hidden component always passes, so an error is never shown for a field the
        // user cannot edit.
        if (component.isEnabled() && component.isVisible()) {
            // The short-circuit OR keeps the unchecked cast from running unless isValidType has
            // accepted the value.
            if (!isValidType(value) || !isValidValue((T) value)) {
                return new ValidationInfo(getErrorMessage(), component);
            }
        }
        return null;
    }

    @NotNull
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    protected abstract boolean isValidValue(T value);

    protected boolean isValidType(Object value) {
        // Null counts as the right type, so subclasses decide in isValidValue whether null is
        // acceptable.
        if (value == null)
            return true;
        return getType().isAssignableFrom(value.getClass());
    }

    public abstract Class<T> getType();
}
