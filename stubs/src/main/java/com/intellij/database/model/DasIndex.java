// Stand-in for the IntelliJ Platform's DasIndex: an index of a table.
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

public interface DasIndex extends DasObject {
    boolean isUnique();

    @NotNull MultiRef<? extends DasTypedObject> getColumnsRef();
}
