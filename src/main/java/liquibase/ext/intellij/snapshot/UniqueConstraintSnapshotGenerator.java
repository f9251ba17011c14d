/*
 * Fills in the unique constraints of a Table once Liquibase has found it. addTo asks the
 * LiquibaseGenerator which entity, or which join or collection attributes, back the table. It
 * takes their unique indexes and turns each into a UniqueConstraint whose columns come from the
 * model object factory. snapshotObject does no lookup of its own and hands back the example
 * unchanged, so constraint content comes only from addTo.
 */
package liquibase.ext.intellij.snapshot;

import com.telsaria.ampjpb.db.ddl.LiquibaseGenerator;
import com.telsaria.ampjpb.db.ddl.TableAttributesInfo;
import com.telsaria.ampjpb.liquibase.LiquibaseModelObjectFactory;
import com.telsaria.ampjpb.model.DbIdentifierHelper;
import com.telsaria.ampjpb.model.Index;

import java.util.List;

import liquibase.exception.DatabaseException;
import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.InvalidExampleException;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Schema;
import liquibase.structure.core.Table;
import liquibase.structure.core.UniqueConstraint;

/**
 * Builds the unique constraints of tables from the entity model: those an entity declares, its
 * unique columns and natural ids; for join and collection tables, their unique columns.
 */
public class UniqueConstraintSnapshotGenerator extends IntellijSnapshotGenerator {

  public UniqueConstraintSnapshotGenerator() {
    super(UniqueConstraint.class, new Class[]{Table.class});
  }

  @Override
  protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
    // Constraints are built whole when they are added to their table.
    return example;
  }

  @Override
  protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
    if (!(foundObject instanceof Table table) || !snapshot.getSnapshotControl().shouldInclude(UniqueConstraint.class)
        || !(snapshot.getDatabase() instanceof IntellijDatabase database)) {
      return;
    }
    LiquibaseGenerator liquibaseGenerator = database.getLiquibaseGenerator();
    if (liquibaseGenerator == null) {
      return;
    }
    Schema schema = table.getSchema();
    // A default or missing schema is passed as null and a named one by its name. For example, a
    // table in the non-default schema "sales" is looked up as ("sales", table name).
    String schemaName = schema != null && !schema.isDefault() ? schema.getName() : null;
    // All entities to process are passed, not only those of the table's schema.
    TableAttributesInfo attributesInfo = liquibaseGenerator.getTableAttributes(schemaName, table.getName(), database.getEntitiesToProcess());
    // Null means the entity model does not produce this table, so it gets no constraints.
    if (attributesInfo == null) {
      return;
    }
    // A table of an entity uses that entity's declared constraints. Otherwise the table is a join
    // or collection table, and its constraints are derived from its attributes under the
    // identifier form of the table name.
    List<Index> constraints = attributesInfo.getEntity() != null
        ? liquibaseGenerator.getUniqueConstraints(attributesInfo.getEntity())
        : liquibaseGenerator.getUniqueConstraints(DbIdentifierHelper.convertToClearValidIdentifier(table.getName()), attributesInfo.getAttributes(), null);
    LiquibaseModelObjectFactory dbObjectFactory = database.getDbObjectFactory();
    for (Index constraint : constraints) {
      // A constraint without columns cannot be expressed, so it is skipped.
      if (constraint.getAttributes() == null || constraint.getAttributes().isEmpty()) {
        continue;
      }
      UniqueConstraint uniqueConstraint = new UniqueConstraint();
      uniqueConstraint.setName(constraint.getName());
      uniqueConstraint.setRelation(table);
      for (String columnName : constraint.getAttributes()) {
        // Passing the current column count as the position appends the columns at 0, 1, 2 in the
        // order the index lists them.
        uniqueConstraint.addColumn(uniqueConstraint.getColumns().size(), dbObjectFactory.createColumn(columnName).setRelation(table));
      }
      LOG.debug("Found unique constraint " + uniqueConstraint.getName());
      table.getUniqueConstraints().add(uniqueConstraint);
    }
  }
}
