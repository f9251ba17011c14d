/*
 * Turns the indexes that the project's LiquibaseGenerator derives for a mapped entity into
 * Liquibase Index objects for a snapshot. snapshotObject resolves one requested index and accepts
 * a generated index only when both its name and its column list match the example. addTo attaches
 * every generated index to a found Table. Both paths build an index the same way: relation, name,
 * uniqueness and one column per generated column name. A JSoftDeleteIndex also gets an extra
 * trailing column, whose name is kept in the "softDeleteColumn" attribute.
 */
package liquibase.ext.intellij.snapshot;

import com.telsaria.ampjpb.db.ddl.LiquibaseGenerator;
import com.telsaria.ampjpb.db.ddl.model.JIndex;
import com.telsaria.ampjpb.db.ddl.model.JSoftDeleteIndex;
import com.telsaria.ampjpb.liquibase.LiquibaseModelObjectFactory;
import com.telsaria.ampjpb.model.Entity;
import com.intellij.openapi.util.text.StringUtil;

import java.util.List;

import liquibase.exception.DatabaseException;
import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.InvalidExampleException;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Column;
import liquibase.structure.core.ForeignKey;
import liquibase.structure.core.Index;
import liquibase.structure.core.Relation;
import liquibase.structure.core.Table;
import liquibase.structure.core.UniqueConstraint;

public class IndexSnapshotGenerator extends IntellijSnapshotGenerator {

    public IndexSnapshotGenerator() {
        // Index is the type this generator produces; Table, ForeignKey and UniqueConstraint are
        // the found types passed on to addTo.
        super(Index.class, new Class[]{Table.class, ForeignKey.class, UniqueConstraint.class});
    }

    @Override
    protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot)

            throws DatabaseException, InvalidExampleException {
        // An example that already carries a snapshot id is taken as resolved and returned
        // untouched, without regenerating indexes.
        if (example.getSnapshotId() != null) {
            return example;
        }

        Index exampleIndex = (Index) example;
        Relation table = exampleIndex.getRelation();

        // A relation with no mapped entity has nothing to generate from, so the example goes back
        // unchanged.
        Entity entity = findEntity(table, snapshot);
        if (entity == null)
            return example;

        IntellijDatabase database = (IntellijDatabase) snapshot.getDatabase();
        LiquibaseGenerator liquibaseGenerator = database.getLiquibaseGenerator();
        LiquibaseModelObjectFactory dbObjectFactory = database.getDbObjectFactory();

        List<JIndex> indexes = liquibaseGenerator.generateIndexes(entity);

        for (JIndex prjIndex : indexes) {
            // This is the first filter: names are compared ignoring case, so an example named
            // "ix_order_date" matches a generated "IX_ORDER_DATE".
            if (!StringUtil.equalsIgnoreCase(exampleIndex.getName(), prjIndex.getName()))
                continue;

            Index index = new Index();
            index.setRelation(table);
            index.setName(prjIndex.getName());
            index.setUnique(prjIndex.isUnique());

            prjIndex.getColumns().forEach(s -> index.getColumns().add(dbObjectFactory.createIndexColumn(s).setRelation(table)));

            // The soft-delete column is appended after the regular columns, so generated column
            // "customer_id" with soft-delete column "deleted" gives the order customer_id,
            // deleted.
            if (prjIndex instanceof JSoftDeleteIndex) {
                String softDeleteColumnName = ((JSoftDeleteIndex) prjIndex).getSoftDeleteColumn();
                Column softDeleteColumn = dbObjectFactory.createIndexColumn(softDeleteColumnName).setRelation(table);
                index.addColumn(softDeleteColumn);
                index.setAttribute("softDeleteColumn", softDeleteColumn.getName());
            }

            // This is the second filter: the joined column-name strings must match ignoring case.
            // A same-named index with other columns, or the same columns in another order, is
            // skipped and the loop moves on.
            if (index.getColumnNames().equalsIgnoreCase(exampleIndex.getColumnNames())) {
                LOG.info("Found index " + index.getName());
                // The match is registered on the table as well as being returned as the snapshot
                // object.
                table.getIndexes().add(index);

                return index;
            }
        }
        return example;
    }

    @Override
    protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot)

            throws DatabaseException,
            InvalidExampleException {
        if (!snapshot.getSnapshotControl().shouldInclude(Index.class))
            return;

        // ForeignKey and UniqueConstraint found objects fall through here with no effect.
        if (foundObject instanceof Table) {
            Table table = (Table) foundObject;

            Entity entity = findEntity(table, snapshot);
            if (entity == null)
                return;

            IntellijDatabase database = (IntellijDatabase) snapshot.getDatabase();
            LiquibaseGenerator liquibaseGenerator = database.getLiquibaseGenerator();
            LiquibaseModelObjectFactory dbObjectFactory = database.getDbObjectFactory();

            List<JIndex> indexes = liquibaseGenerator.generateIndexes(entity);

            // Unlike snapshotObject, no name or column filter applies here, so every generated
            // index is added to the table.
            for (JIndex prjIndex : indexes) {
                Index index = new Index();
                index.setRelation(table);
                index.setName(prjIndex.getName());
                index.setUnique(prjIndex.isUnique());

                prjIndex.getColumns().forEach(s -> index.getColumns().add(dbObjectFactory.createIndexColumn(s).setRelation(table)));

                if (prjIndex instanceof JSoftDeleteIndex) {
                    String softDeleteColumnName = ((JSoftDeleteIndex) prjIndex).getSoftDeleteColumn();
                    Column softDeleteColumn = dbObjectFactory.createIndexColumn(softDeleteColumnName).setRelation(table);
                    index.addColumn(softDeleteColumn);
                    index.setAttribute("softDeleteColumn", softDeleteColumn.getName());
                }

                LOG.info("Found index " + index.getName());
                table.getIndexes().add(index);
            }
        }
    }
}
