// Stand-in for the IntelliJ Platform's xmlb Converter: a value to and from its text.
package com.intellij.util.xmlb;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Converter<T> {
    public abstract @Nullable T fromString(@NotNull String value);

    public abstract @Nullable String toString(T value);
}
