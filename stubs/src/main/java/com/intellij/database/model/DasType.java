// Stand-in for the IntelliJ Platform's DasType: the type of a column.
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

public interface DasType {
    @NotNull DataType toDataType();
}
