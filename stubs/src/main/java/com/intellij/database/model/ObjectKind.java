// Stand-in for the IntelliJ Platform's ObjectKind: the kinds of objects in a database model.
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

/**
 * Only eleven kinds are defined in this stub; the IntelliJ Platform's ObjectKind has many more,
 * such as routines and triggers.
 */
public final class ObjectKind {
    public static final ObjectKind ROOT = new ObjectKind("root");
    public static final ObjectKind DATABASE = new ObjectKind("database");
    public static final ObjectKind SCHEMA = new ObjectKind("schema");
    public static final ObjectKind TABLE = new ObjectKind("table");
    public static final ObjectKind VIEW = new ObjectKind("view");
    public static final ObjectKind MAT_VIEW = new ObjectKind("mat-view");
    public static final ObjectKind COLUMN = new ObjectKind("column");
    public static final ObjectKind INDEX = new ObjectKind("index");
    public static final ObjectKind KEY = new ObjectKind("key");
    public static final ObjectKind FOREIGN_KEY = new ObjectKind("foreign-key");
    public static final ObjectKind SEQUENCE = new ObjectKind("sequence");

    private final String name;

    private ObjectKind(@NotNull String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
