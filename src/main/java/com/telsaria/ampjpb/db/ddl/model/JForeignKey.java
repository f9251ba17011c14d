/*
 * Holds one foreign key for the generated DDL: its name, the referenced and referring JTable, and
 * an optional on-delete action. It also has two column lists that callers fill after construction
 * through the returned mutable lists. The lists pair up by position: the first primary key column
 * is referenced by the first foreign key column.
 */
package com.telsaria.ampjpb.db.ddl.model;

import java.util.ArrayList;
import java.util.List;
import liquibase.structure.core.ForeignKeyConstraintType;
import org.jetbrains.annotations.Nullable;

/**
 * A foreign key the entity model asks for: the columns of the foreign key table that refer to the
 * columns of the primary key table, and what happens to the rows on delete (null: nothing set).
 */
public class JForeignKey {
    private final String name;
    private final JTable primaryKeyTable;
    private final JTable foreignKeyTable;
    private final ForeignKeyConstraintType onDeleteAction;
    /**
     * Both lists start empty and are only filled through the getters.
     */
    private final List<String> primaryKeyColumns = new ArrayList<>();
    private final List<String> foreignKeyColumns = new ArrayList<>();

    public JForeignKey(String name, JTable primaryKeyTable, JTable foreignKeyTable) {
        // Leaves the on-delete action null.
        this(name, primaryKeyTable, foreignKeyTable, null);
    }

    public JForeignKey(String name, JTable primaryKeyTable, JTable foreignKeyTable, @Nullable ForeignKeyConstraintType onDeleteAction) {
        this.name = name;
        this.primaryKeyTable = primaryKeyTable;
        this.foreignKeyTable = foreignKeyTable;
        this.onDeleteAction = onDeleteAction;
    }

    public String getName() {
        return name;
    }

    public JTable getPrimaryKeyTable() {
        return primaryKeyTable;
    }

    public JTable getForeignKeyTable() {
        return foreignKeyTable;
    }

    @Nullable
    public ForeignKeyConstraintType getOnDeleteAction() {
        return onDeleteAction;
    }

    /** The referenced columns, in the order of the foreign key columns (mutable). */
    public List<String> getPrimaryKeyColumns() {
        return primaryKeyColumns;
    }

    /** The referring columns (mutable). */
    public List<String> getForeignKeyColumns() {
        return foreignKeyColumns;
    }
}
