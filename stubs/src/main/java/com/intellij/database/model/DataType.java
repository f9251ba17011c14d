// Stand-in for the IntelliJ Platform's DataType: a column type as the database's metadata reports it.
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

public final class DataType implements DasType {
    public final @NotNull String typeName;
    /** Declared length or precision, -1 when the type has none. */
    public final int length;
    /** Declared scale, 0 when the type has none. */
    public final int scale;
    /** Text after the type, such as "[]" for an array. */
    public final @NotNull String suffix;
    public final @NotNull String specification;

    public DataType(@NotNull String typeName, int length, int scale, @NotNull String suffix) {
        this.typeName = typeName;
        this.length = length;
        this.scale = scale;
        this.suffix = suffix;
        this.specification = typeName + (length < 0 ? "" : scale > 0 ? "(" + length + "," + scale + ")" : "(" + length + ")") + suffix;
    }

    @Override
    public @NotNull DataType toDataType() {
        return this;
    }

    @Override
    public String toString() {
        return specification;
    }
}
