/*
 * Resolves a Catalog example for an IntellijDatabase. A missing name means the default catalog,
 * which is checked first; any other name is looked up among the catalogs of the entities to
 * process. Every comparison ignores case, and the catalog returned carries the database's or the
 * entity's spelling rather than the example's. Null means not found.
 */
package liquibase.ext.intellij.snapshot;

import com.telsaria.ampjpb.model.Entity;
import com.intellij.openapi.util.text.StringUtil;

import liquibase.exception.DatabaseException;
import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.InvalidExampleException;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Catalog;

/**
 * The catalogs of an IntellijDatabase: its default catalog and the catalogs the entities name.
 */
public class CatalogSnapshotGenerator extends IntellijSnapshotGenerator {

  public CatalogSnapshotGenerator() {
    super(Catalog.class);
  }

  @Override
  protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
    if (!(snapshot.getDatabase() instanceof IntellijDatabase database)) {
      return null;
    }
    String catalogName = example.getName() == null ? database.getDefaultCatalogName() : example.getName();
    // For example, with default catalog "APP", an example named "app" and an example with no name
    // both yield Catalog("APP") marked as default.
    if (catalogName.equalsIgnoreCase(database.getDefaultCatalogName())) {
      Catalog catalog = new Catalog(database.getDefaultCatalogName());
      catalog.setDefault(true);
      return catalog;
    }
    // The first entity whose catalog matches wins, and entities with an empty catalog are passed
    // over.
    for (Entity entity : database.getEntitiesToProcess()) {
      if (StringUtil.isNotEmpty(entity.getCatalog()) && catalogName.equalsIgnoreCase(entity.getCatalog())) {
        return new Catalog(entity.getCatalog());
      }
    }
    return null;
  }

  /**
   * The constructor names no addsTo types, so there is no parent object for a catalog to be
   * attached to.
   */
  @Override
  protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
    // nothing is added to other objects
  }
}
