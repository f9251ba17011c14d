/*
 * Names a table for constraint generation by name, catalog and schema, the last two nullable.
 * create builds one from an entity, passing only its schema through the project's
 * PhysicalNamingStrategy.
 */
package com.telsaria.ampjpb.db.ddl.model;

import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy;
import com.telsaria.ampjpb.model.Entity;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table a generated constraint points at: its name with the catalog and schema it lives in.
 */
public class JTable {
    private final String name;
    private final String catalog;
    private final String schema;

    public JTable(String name, @Nullable String catalog, @Nullable String schema) {
        this.name = name;
        this.catalog = catalog;
        this.schema = schema;
    }

    /** The entity's own table, its schema as the project's naming strategy writes it. */
    public static JTable create(@NotNull Project project, @NotNull Entity entity) {
        // The table name and catalog are taken unchanged, so they keep the entity's spelling.
        return new JTable(entity.getTable(), entity.getCatalog(),
                PhysicalNamingStrategy.getInstance(project).toSchemaName(entity.getSchema()));
    }

    public String getName() {
        return name;
    }

    @Nullable
    public String getCatalog() {
        return catalog;
    }

    @Nullable
    public String getSchema() {
        return schema;
    }
}
