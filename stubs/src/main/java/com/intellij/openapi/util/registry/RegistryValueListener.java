// Stand-in for the IntelliJ Platform's RegistryValueListener.
package com.intellij.openapi.util.registry;

import org.jetbrains.annotations.NotNull;

public interface RegistryValueListener {
    default void beforeValueChanged(@NotNull RegistryValue value) {
    }

    default void afterValueChanged(@NotNull RegistryValue value) {
    }
}
