/*
 * Adds foreign keys to table snapshots from the entity model. For a table that has an entity, the
 * generator builds that entity's constraints. For a table without one, a join-table attribute is
 * tried first and then a collection-table attribute. Each generated key becomes a Liquibase
 * ForeignKey with both tables, its columns, its delete rule and a name unique within the schema.
 * It is then registered on the table and the schema. snapshotObject returns examples unchanged, so
 * keys appear only through addTo.
 */
package liquibase.ext.intellij.snapshot;

import com.telsaria.ampjpb.config.DatabaseMigrationConfig;
import com.telsaria.ampjpb.db.ddl.LiquibaseGenerator;
import com.telsaria.ampjpb.db.ddl.model.JForeignKey;
import com.telsaria.ampjpb.db.ddl.model.JTable;
import com.telsaria.ampjpb.liquibase.LiquibaseModelObjectFactory;
import com.telsaria.ampjpb.model.CollectionTableAttribute;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.JoinTableAttribute;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.List;

import liquibase.exception.DatabaseException;
import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.InvalidExampleException;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.ForeignKey;
import liquibase.structure.core.ForeignKeyConstraintType;
import liquibase.structure.core.Schema;
import liquibase.structure.core.Table;

import org.apache.commons.lang3.RandomStringUtils;

public class ForeignKeySnapshotGenerator extends IntellijSnapshotGenerator {

	public ForeignKeySnapshotGenerator() {
		// Foreign keys are produced for, and added to, Table objects.
		super(ForeignKey.class, new Class[]{Table.class});
	}

	@Override
	protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
		return example;
	}

	@Override
	protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
		// Nothing is added when the snapshot control excludes foreign keys.
		if (snapshot.getSnapshotControl().shouldInclude(ForeignKey.class)) {
			if (!(foundObject instanceof Table)) {
				return;
			}
			final Table table = (Table) foundObject;
			final IntellijDatabase database = (IntellijDatabase) snapshot.getDatabase();
			final Entity entity = findEntity(foundObject, snapshot);
			final LiquibaseGenerator liquibaseGenerator = database.getLiquibaseGenerator();
			final LiquibaseModelObjectFactory dbObjectFactory = database.getDbObjectFactory();
			final List<JForeignKey> foreignKeys;
			// A table with no entity and no join-table or collection-table attribute gets no keys.
			if (entity == null) {
				foreignKeys = generateForeignKeysByTableName(liquibaseGenerator, database, table.getName());
				if (foreignKeys.isEmpty()) {
					return;
				}
			} else {
				foreignKeys = liquibaseGenerator.generateForeignKeysConstraints(entity);
			}
			final Project project = database.getProject();
			for (JForeignKey foreignKey : foreignKeys) {
				final ForeignKey fk = new ForeignKey();
				// The name is checked against keys already in the schema, including ones added
				// earlier in this loop, since each key is added to the schema below.
				fk.setName(makeUniqueFkName(project, table.getSchema(), foreignKey.getName()));
				final JTable jForeignKeyTable = foreignKey.getForeignKeyTable();
				final Table foreignKeyTable = dbObjectFactory.createTable(jForeignKeyTable.getName());
				// Catalog and schema come from the generated model, not from the snapshotted
				// table.
				foreignKeyTable.setSchema(jForeignKeyTable.getCatalog(), jForeignKeyTable.getSchema());
				final JTable jPrimaryKeyTable = foreignKey.getPrimaryKeyTable();
				final Table primaryKeyTable = dbObjectFactory.createTable(jPrimaryKeyTable.getName());
				primaryKeyTable.setSchema(jPrimaryKeyTable.getCatalog(), jPrimaryKeyTable.getSchema());
				fk.setPrimaryKeyTable(primaryKeyTable);
				fk.setForeignKeyTable(foreignKeyTable);
				// Column lists keep the generator's order, so foreign-key and primary-key columns
				// pair up by position.
				foreignKey.getForeignKeyColumns().forEach(s -> fk.addForeignKeyColumn(dbObjectFactory.createColumn(s)));
				foreignKey.getPrimaryKeyColumns().forEach(s -> fk.addPrimaryKeyColumn(dbObjectFactory.createColumn(s)));
				// A missing or no-action delete rule leaves the rule unset.
				if (foreignKey.getOnDeleteAction() != null && foreignKey.getOnDeleteAction() != ForeignKeyConstraintType.importedKeyNoAction) {
					fk.setDeleteRule(foreignKey.getOnDeleteAction());
				}
				// The key is registered on the table as an outgoing key and on the schema, which
				// also lets later makeUniqueFkName calls see it.
				table.getOutgoingForeignKeys().add(fk);
				table.getSchema().addDatabaseObject(fk);
			}
		}
	}


	/**
	 * Compares names ignoring case. A free name is returned unchanged.
	 */
	private String makeUniqueFkName(Project project, Schema schema, String fkName) {
		final List<ForeignKey> existsFks = schema.getDatabaseObjects(ForeignKey.class);
		final boolean isExists = existsFks.stream().anyMatch(foreignKey -> StringUtil.equalsIgnoreCase(foreignKey.getName(), fkName));
		if (!isExists) {
			return fkName;
		}
		// The name is taken: cut it to fit the identifier length limit and append a random suffix
		final Integer maxIdentifierLength = DatabaseMigrationConfig.getInstance(project).getState().getMaxIdentifierLength();
		// With no configured limit, or -1, a taken name is returned unchanged.
		if (maxIdentifierLength != null && maxIdentifierLength != -1) {
			int maxLength = maxIdentifierLength - 6;
			// Keeps six characters for the suffix. For example, with a limit of 30, a 35-character
			// name is cut to 24 characters and gets 6 random ones, giving 30. A 10-character name
			// stays whole and becomes 16.
			final String shortFkName = fkName.substring(0, Math.min(maxLength, fkName.length()));
			// The suffix is random, so the resulting name differs from run to run.
			final String randomStr = RandomStringUtils.randomAlphanumeric(6);
			return shortFkName + randomStr;
		}
		return fkName;
	}

	/**
	 * A join-table attribute takes precedence over a collection-table attribute. If neither is
	 * found, the result is an empty list.
	 */
	private List<JForeignKey> generateForeignKeysByTableName(LiquibaseGenerator liquibaseGenerator, IntellijDatabase database, String tableName) {
		final JoinTableAttribute joinTableAttribute = liquibaseGenerator.findJoinTableAttribute(tableName, database.getEntitiesToProcess());
		if (joinTableAttribute != null) {
			return liquibaseGenerator.generateJoinTableConstraints(joinTableAttribute.getEntity(), joinTableAttribute.getAttribute());
		}
		final CollectionTableAttribute collectionTableAttribute = liquibaseGenerator.findCollectionTableAttribute(tableName, database.getEntitiesToProcess());
		if (collectionTableAttribute != null) {
			return liquibaseGenerator.generateCollectionTableConstraints(collectionTableAttribute.getEntity(), collectionTableAttribute.getAttribute());
		}
		return Collections.emptyList();
	}
}
