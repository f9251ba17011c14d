// Stand-in for the IntelliJ Platform's ValidationInfo: a validation message, the component it is about, and whether OK stays enabled.
package com.intellij.openapi.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.Objects;

public final class ValidationInfo {
    public final @NotNull String message;
    public final @Nullable JComponent component;
    public boolean okEnabled;
    public boolean warning;

    public ValidationInfo(@NotNull String message, @Nullable JComponent component) {
        this.message = message;
        this.component = component;
    }

    public ValidationInfo(@NotNull String message) { this(message, null); }

    public ValidationInfo withOKEnabled() { okEnabled = true; return this; }

    public ValidationInfo asWarning() { warning = true; return this; }

    public ValidationInfo forComponent(@Nullable JComponent component) {
        ValidationInfo result = new ValidationInfo(message, component);
        result.okEnabled = okEnabled;
        result.warning = warning;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValidationInfo v && message.equals(v.message) && component == v.component
                && okEnabled == v.okEnabled && warning == v.warning;
    }

    @Override
    public int hashCode() { return Objects.hash(message, component, okEnabled, warning); }

    @Override
    public String toString() { return message; }
}
