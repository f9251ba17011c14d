/*
 * Stands in for view snapshotting on an IntellijDatabase while finding nothing. snapshotObject
 * always reports not found, and addTo, which Liquibase may call for each Schema because Schema is
 * listed as an addsTo type, adds nothing. Through the base class's replaces() it also takes the
 * place of a stock JDBC generator of the same simple name, if one exists.
 */
package liquibase.ext.intellij.snapshot;

import liquibase.exception.DatabaseException;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.InvalidExampleException;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Schema;
import liquibase.structure.core.View;

/**
 * Views of an IntellijDatabase: the entity model defines none (an entity mapped to a database view
 * stands as a table, and the changelog drops its creation where the compared database has that
 * view), so no view is found and none is added to a schema.
 */
public class ViewSnapshotGenerator extends IntellijSnapshotGenerator {

  public ViewSnapshotGenerator() {
    super(View.class, new Class[]{Schema.class});
  }

  @Override
  protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
    return null;
  }

  @Override
  protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
    // the entity model has no views
  }
}
