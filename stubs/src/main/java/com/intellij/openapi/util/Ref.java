// Stand-in for the IntelliJ Platform's Ref: a mutable holder of one value.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

public class Ref<T> {
    private T value;

    public Ref() {
    }

    public Ref(T value) {
        this.value = value;
    }

    public static <T> @NotNull Ref<T> create() {
        return new Ref<>();
    }

    public static <T> @NotNull Ref<T> create(T value) {
        return new Ref<>(value);
    }

    public final boolean isNull() {
        return value == null;
    }

    public final T get() {
        return value;
    }

    public final void set(T value) {
        this.value = value;
    }

    public final boolean setIfNull(T value) {
        if (this.value != null) return false;
        this.value = value;
        return true;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
