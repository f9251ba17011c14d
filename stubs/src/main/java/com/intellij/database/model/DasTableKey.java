// Stand-in for the IntelliJ Platform's DasTableKey: the primary key of a table.
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

public interface DasTableKey extends DasObject {
    @NotNull MultiRef<? extends DasTypedObject> getColumnsRef();
}
