/*
 * Shared base for the generators that build Liquibase structure objects from the plugin's entity
 * model instead of JDBC metadata. getPriority makes a subclass answer only for an IntellijDatabase
 * and ranks it above generators at the base level. replaces() drops the stock JDBC generator whose
 * simple name matches the subclass, and findEntity maps a table-like object back to its entity
 * through the database.
 */
package liquibase.ext.intellij.snapshot;

import com.telsaria.ampjpb.model.Entity;
import com.intellij.openapi.diagnostic.Logger;

import liquibase.database.Database;
import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.SnapshotGenerator;
import liquibase.snapshot.jvm.JdbcSnapshotGenerator;
import liquibase.structure.DatabaseObject;

import org.jetbrains.annotations.Nullable;

/**
 * Base of the snapshot generators that read an IntellijDatabase's objects from the entity model. They
 * serve only that database, in place of the stock JDBC generator of the same name.
 */
public abstract class IntellijSnapshotGenerator extends JdbcSnapshotGenerator {

  protected static final Logger LOG = Logger.getInstance(IntellijSnapshotGenerator.class);

  protected IntellijSnapshotGenerator(Class<? extends DatabaseObject> defaultFor) {
    super(defaultFor);
  }

  protected IntellijSnapshotGenerator(Class<? extends DatabaseObject> defaultFor, Class<? extends DatabaseObject>[] addsTo) {
    super(defaultFor, addsTo);
  }

  @Override
  public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
    if (!(database instanceof IntellijDatabase)) {
      return PRIORITY_NONE;
    }
    // Adding PRIORITY_DATABASE to PRIORITY_NONE would turn a refusal into a positive priority. So
    // only a real match from the JDBC base, the default type or an addsTo type, is raised.
    int priority = super.getPriority(objectType, database);
    return priority == PRIORITY_NONE ? PRIORITY_NONE : priority + PRIORITY_DATABASE;
  }

  @Override
  @SuppressWarnings("unchecked")
  public Class<? extends SnapshotGenerator>[] replaces() {
    try {
      // For TableSnapshotGenerator this loads liquibase.snapshot.jvm.TableSnapshotGenerator
      // through Liquibase's own class loader without initializing it. When no class of that name
      // exists, nothing is replaced.
      Class<?> stock = Class.forName("liquibase.snapshot.jvm." + getClass().getSimpleName(), false, JdbcSnapshotGenerator.class.getClassLoader());
      return new Class[]{stock};
    } catch (ClassNotFoundException e) {
      return new Class[0];
    }
  }

  /** The entity mapped to the table (object) of the snapshot; null when none is. */
  @Nullable
  protected Entity findEntity(DatabaseObject table, DatabaseSnapshot snapshot) {
    // A nameless object cannot be matched to a table name, and other databases have no entity
    // model, so both give null.
    if (table == null || table.getName() == null || !(snapshot.getDatabase() instanceof IntellijDatabase)) {
      return null;
    }
    return ((IntellijDatabase) snapshot.getDatabase()).findEntityByTableName(table.getName());
  }
}
