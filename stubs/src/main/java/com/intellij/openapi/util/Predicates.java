// Stand-in for the IntelliJ Platform's Predicates.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

import java.util.function.Predicate;

public final class Predicates {
    private Predicates() {
    }

    public static <T> @NotNull Predicate<T> alwaysTrue() {
        return t -> true;
    }

    public static <T> @NotNull Predicate<T> alwaysFalse() {
        return t -> false;
    }
}
