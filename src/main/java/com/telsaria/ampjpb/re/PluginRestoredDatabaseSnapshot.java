/*
 * Loads a stored Liquibase snapshot and then, when the database is attached through an offline
 * connection, walks the loaded objects to repair primary keys whose references did not resolve.
 * Repairs run only after the base class has filled the object maps, and other connections get the
 * base result untouched.
 */
package com.telsaria.ampjpb.re;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import liquibase.database.Database;
import liquibase.database.DatabaseConnection;
import liquibase.database.OfflineConnection;
import liquibase.exception.DatabaseException;
import liquibase.parser.core.ParsedNode;
import liquibase.parser.core.ParsedNodeException;
import liquibase.resource.ResourceAccessor;
import liquibase.snapshot.InvalidExampleException;
import liquibase.snapshot.RestoredDatabaseSnapshot;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.PrimaryKey;

/**
 * Restored snapshot that, for offline connections, resets invalid attributes of Primary Keys.
 */
public class PluginRestoredDatabaseSnapshot extends RestoredDatabaseSnapshot {
    private static final String BACKING_INDEX_ATTR = "backingIndex";
    private static final String COLUMNS_ATTR = "columns";

    public PluginRestoredDatabaseSnapshot(Database database) throws DatabaseException, InvalidExampleException {
        super(database);
    }

    @Override
    protected void loadObjects(
            Map<String, DatabaseObject> objectMap, Map<String, DatabaseObject> allObjects,
            ParsedNode node, ResourceAccessor resourceAccessor
    ) throws ReflectiveOperationException, ParsedNodeException {
        // The base load must run first, because the checks below read attributes it put into
        // allObjects.
        super.loadObjects(objectMap, allObjects, node, resourceAccessor);

        Database database = getDatabase();
        DatabaseConnection connection = database == null ? null : database.getConnection();
        // A null database or connection also fails the instanceof test, so only offline snapshots
        // are changed.
        if (!(connection instanceof OfflineConnection)) {
            return;
        }

        // Every entry of allObjects is scanned, not only those in objectMap.
        for (Map.Entry<String, DatabaseObject> entry : allObjects.entrySet()) {
            DatabaseObject databaseObject = entry.getValue();

            if (databaseObject instanceof PrimaryKey) {
                // reset backingIndex when it points to an object missing from the snapshot
                Object value = databaseObject.getAttribute(BACKING_INDEX_ATTR, Object.class);
                // Only a string value is looked up as a key of allObjects; any other type is left
                // as it is.
                if (value instanceof String && !allObjects.containsKey(value)) {
                    databaseObject.setAttribute(BACKING_INDEX_ATTR, null);
                }

                // clear PK columns when some of them are missing
                List<?> pkColumns = (List<?>) databaseObject.getAttribute(COLUMNS_ATTR, List.class);
                // Unresolved columns show up as null entries; the whole list is replaced with an
                // empty one rather than dropping just the nulls.
                if (pkColumns.stream().anyMatch(Objects::isNull)) {
                    databaseObject.setAttribute(COLUMNS_ATTR, new ArrayList<>());
                }
            }
        }
    }
}
