/*
 * Describes one index for the generated DDL by name, uniqueness and columns. The column list is
 * stored as passed, without a copy, so later changes to it show through.
 */
package com.telsaria.ampjpb.db.ddl.model;

import java.util.List;

/**
 * An index the entity model asks for: its name, whether it is unique, and its columns in order.
 */
public class JIndex {
    private final String name;
    private final boolean unique;
    private final List<String> columns;

    public JIndex(String name, boolean unique, List<String> columns) {
        this.name = name;
        this.unique = unique;
        this.columns = columns;
    }

    public String getName() {
        return name;
    }

    public boolean isUnique() {
        return unique;
    }

    public List<String> getColumns() {
        return columns;
    }
}
