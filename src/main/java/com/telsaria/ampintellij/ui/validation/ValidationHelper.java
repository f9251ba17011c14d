/*
 * Runs a validator and turns a thrown ValidationException into a ValidationInfo that carries the
 * same message and component. A normal return gives null.
 */
package com.telsaria.ampintellij.ui.validation;

import com.intellij.openapi.ui.ValidationInfo;

import org.jetbrains.annotations.Nullable;

public class ValidationHelper {
    @Nullable
    public static ValidationInfo validate(Validator validator) {
        try {
            validator.validate();
            return null;
        } catch (ValidationException e) {
            return new ValidationInfo(e.getMessage(), e.getComponent());
        }
    }

    /**
     * Signals failure only by throwing ValidationException.
     */
    public interface Validator {
        void validate() throws ValidationException;
    }
}
