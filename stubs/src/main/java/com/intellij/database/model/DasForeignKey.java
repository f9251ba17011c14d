// Stand-in for the IntelliJ Platform's DasForeignKey: a foreign key of a table.
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DasForeignKey extends DasObject {
    enum RuleAction { CASCADE, RESTRICT, SET_NULL, NO_ACTION, SET_DEFAULT }

    @NotNull MultiRef<? extends DasTypedObject> getColumnsRef();

    @Nullable String getRefTableName();

    @NotNull String getRefTableSchema();

    @NotNull String getRefTableCatalog();

    @Nullable DasTable getRefTable();

    @NotNull MultiRef<? extends DasTypedObject> getRefColumns();

    @Nullable RuleAction getDeleteRule();
}
