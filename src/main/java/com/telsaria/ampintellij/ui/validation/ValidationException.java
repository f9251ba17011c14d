/*
 * An error that carries its message together with the optional component it concerns.
 */
package com.telsaria.ampintellij.ui.validation;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public class ValidationException extends Exception {
    /**
     * May be null when the error is not tied to one component.
     */
    @Nullable
    private final JComponent component;

    public ValidationException(String message, @Nullable JComponent component) {
        super(message);
        this.component = component;
    }

    @Nullable
    public JComponent getComponent() {
        return component;
    }
}
