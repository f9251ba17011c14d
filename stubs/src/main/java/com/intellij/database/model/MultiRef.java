// Stand-in for the IntelliJ Platform's MultiRef: references to several model objects by name.
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface MultiRef<T extends DasObject> {
    @NotNull List<String> names();
}
