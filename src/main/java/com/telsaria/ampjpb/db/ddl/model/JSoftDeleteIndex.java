/*
 * Adds to JIndex the name of the soft-delete column, kept apart from the inherited column list
 * rather than appended to it.
 */
package com.telsaria.ampjpb.db.ddl.model;

import java.util.List;

/**
 * An index of a soft-deleted entity: its columns, and after them the soft-delete column.
 */
public class JSoftDeleteIndex extends JIndex {
    private final String softDeleteColumn;

    public JSoftDeleteIndex(String name, boolean unique, List<String> columns, String softDeleteColumn) {
        super(name, unique, columns);
        this.softDeleteColumn = softDeleteColumn;
    }

    public String getSoftDeleteColumn() {
        return softDeleteColumn;
    }
}
