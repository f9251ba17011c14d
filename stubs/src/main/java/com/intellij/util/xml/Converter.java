// Stand-in for the IntelliJ Platform's DOM Converter: turns an XML value's text into T and back.
package com.intellij.util.xml;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Converter<T> {
    public abstract @Nullable T fromString(@Nullable String s, @NotNull ConvertContext context);

    public abstract @Nullable String toString(@Nullable T t, @NotNull ConvertContext context);
}
