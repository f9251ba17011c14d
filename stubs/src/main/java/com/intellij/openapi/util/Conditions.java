// Stand-in for the IntelliJ Platform's Conditions.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

public final class Conditions {
    private Conditions() {
    }

    public static <T> @NotNull Condition<T> alwaysTrue() {
        return t -> true;
    }

    public static <T> @NotNull Condition<T> alwaysFalse() {
        return t -> false;
    }
}
