// Stand-in for the IntelliJ Platform's NotNullLazyValue: a value computed on first read.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

import java.util.function.Supplier;

public abstract class NotNullLazyValue<T> implements Supplier<T> {
    public abstract @NotNull T getValue();

    @Override
    public T get() {
        return getValue();
    }

    public static <T> @NotNull NotNullLazyValue<T> createValue(@NotNull Supplier<? extends T> supplier) {
        return new NotNullLazyValue<>() {
            private volatile T value;

            @Override
            public synchronized @NotNull T getValue() {
                if (value == null) value = supplier.get();
                return value;
            }
        };
    }

    public static <T> @NotNull NotNullLazyValue<T> lazy(@NotNull Supplier<? extends T> supplier) {
        return createValue(supplier);
    }
}
