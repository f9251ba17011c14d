/*
 * Builds the Table objects of one schema from the entity model and serves both Liquibase paths:
 * snapshotObject finds a single table by name, and addTo attaches all of them to a found Schema.
 * Both go through getTables, which collects entity tables, then join tables, then collection
 * tables from the LiquibaseGenerator. It passes each to addTable, which keeps the first table of
 * each name, ignoring case. The list is rebuilt on every call; nothing is cached between calls.
 */
package liquibase.ext.intellij.snapshot;

import com.telsaria.ampjpb.db.ddl.LiquibaseGenerator;
import com.telsaria.ampjpb.liquibase.LiquibaseModelObjectFactory;
import com.telsaria.ampjpb.model.CollectionTableAttribute;
import com.telsaria.ampjpb.model.Entity;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

import liquibase.exception.DatabaseException;
import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.InvalidExampleException;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Schema;
import liquibase.structure.core.Table;

/**
 * The tables of an IntellijDatabase schema: the tables of its persistent entities, and the join and
 * collection tables of their attributes. Columns, keys and indexes are added to each table by the
 * other generators.
 */
public class TableSnapshotGenerator extends IntellijSnapshotGenerator {

  public TableSnapshotGenerator() {
    super(Table.class, new Class[]{Schema.class});
  }

  @Override
  protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
    // Without a name there is nothing to match, so the example is reported as not found.
    if (!(snapshot.getDatabase() instanceof IntellijDatabase database) || example.getName() == null) {
      return null;
    }
    // An example with no schema is looked up in the database's default catalog and schema.
    Schema schema = example.getSchema() != null ? example.getSchema() : new Schema(database.getDefaultCatalogName(), database.getDefaultSchemaName());
    for (Table table : getTables(database, schema)) {
      if (table.getName().equalsIgnoreCase(example.getName())) {
        return table;
      }
    }
    return null;
  }

  @Override
  protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
    // Only a Schema is a parent of tables here, and the snapshot control can exclude tables
    // altogether.
    if (!(foundObject instanceof Schema schema) || !snapshot.getSnapshotControl().shouldInclude(Table.class)
        || !(snapshot.getDatabase() instanceof IntellijDatabase database)) {
      return;
    }
    for (Table table : getTables(database, schema)) {
      schema.addDatabaseObject(table);
    }
  }

  /** The tables of the schema, each name once (entities of one single-table hierarchy share one). */
  private List<Table> getTables(IntellijDatabase database, Schema schema) {
    List<Table> tables = new ArrayList<>();
    LiquibaseGenerator liquibaseGenerator = database.getLiquibaseGenerator();
    // Without a project or a generator the model cannot be read, so the schema gets an empty list.
    if (database.getProject() == null || liquibaseGenerator == null) {
      return tables;
    }
    LiquibaseModelObjectFactory dbObjectFactory = database.getDbObjectFactory();
    List<Entity> entities = database.getEntitiesToProcess(schema);
    for (Entity entity : entities) {
      // Entities that are not persistent, or that name no table, contribute no table.
      if (entity.isPersistentEntity() && StringUtil.isNotEmpty(entity.getTable())) {
        addTable(tables, dbObjectFactory.createTable(entity.getTable()), schema, entity.getComment());
      }
    }
    // Join and collection tables come after the entity tables and carry no remarks. A join or
    // collection table whose name equals an entity table's therefore leaves the entity table, with
    // its comment, in place.
    for (String joinTableName : liquibaseGenerator.getJoinTables(entities).keySet()) {
      addTable(tables, dbObjectFactory.createTable(joinTableName), schema, null);
    }
    for (CollectionTableAttribute collectionTable : liquibaseGenerator.getCollectionTables(entities)) {
      addTable(tables, dbObjectFactory.createTable(collectionTable.getTableName()), schema, null);
    }
    return tables;
  }

  private void addTable(List<Table> tables, Table table, Schema schema, String remarks) {
    // The check ignores case: "PERSON" followed by "person" keeps only the first table, whose
    // schema and remarks stay untouched.
    if (tables.stream().anyMatch(existing -> existing.getName().equalsIgnoreCase(table.getName()))) {
      return;
    }
    // Each kept table is bound to the schema that was asked for, whatever the factory produced.
    table.setSchema(schema);
    table.setRemarks(remarks);
    tables.add(table);
  }
}
