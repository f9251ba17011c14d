// Stand-in for the IntelliJ Platform's UnnamedConfigurable: a settings component that is applied and reset.
package com.intellij.openapi.options;

import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public interface UnnamedConfigurable {
    @Nullable JComponent createComponent();

    boolean isModified();

    void apply() throws ConfigurationException;

    default void reset() {
    }

    default void disposeUIResources() {
    }

    default @Nullable JComponent getPreferredFocusedComponent() {
        return null;
    }

    default void cancel() {
    }
}
