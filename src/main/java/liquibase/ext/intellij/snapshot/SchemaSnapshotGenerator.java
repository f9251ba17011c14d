/*
 * Resolves a Schema example for an IntellijDatabase. Absent catalog and schema names fall back to
 * the database defaults, and the default schema is recognised by a case-insensitive match. Any
 * other name is matched against the entity schemas through the project's physical naming strategy.
 * The schema returned hangs off a new Catalog whose default flag is recomputed from its name, and
 * null means not found.
 */
package liquibase.ext.intellij.snapshot;

import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy;

import liquibase.exception.DatabaseException;
import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.InvalidExampleException;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Catalog;
import liquibase.structure.core.Schema;

/**
 * The schemas of an IntellijDatabase: the default schema, which holds the entities without a schema,
 * and the schemas the entities name.
 */
public class SchemaSnapshotGenerator extends IntellijSnapshotGenerator {

  public SchemaSnapshotGenerator() {
    super(Schema.class);
  }

  @Override
  protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
    if (!(snapshot.getDatabase() instanceof IntellijDatabase database)) {
      return null;
    }
    String catalogName = ((Schema) example).getCatalogName() == null ? database.getDefaultCatalogName() : ((Schema) example).getCatalogName();
    String schemaName = example.getName() == null ? database.getDefaultSchemaName() : example.getName();
    Catalog catalog = new Catalog(catalogName);
    catalog.setDefault(catalogName.equalsIgnoreCase(database.getDefaultCatalogName()));
    // For example, with default schema "public", an example named "PUBLIC" gives Schema(catalog,
    // "public") marked default; the example's spelling is dropped.
    if (schemaName.equalsIgnoreCase(database.getDefaultSchemaName())) {
      Schema schema = new Schema(catalog, database.getDefaultSchemaName());
      schema.setDefault(true);
      return schema;
    }
    PhysicalNamingStrategy namingStrategy = PhysicalNamingStrategy.getInstance(database.getProject());
    for (String entitySchema : database.getAllSchemaNames()) {
      // The naming strategy decides equality, and the entity's spelling is kept. The first match
      // in getAllSchemaNames order wins.
      if (namingStrategy.compareSchema(entitySchema, schemaName)) {
        return new Schema(catalog, entitySchema);
      }
    }
    return null;
  }

  @Override
  protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
    // nothing is added to other objects
  }
}
