/*
 * Takes over Liquibase's handling of indexes that a diff reports as unexpected. When one of the
 * compared databases is an IntellijDatabase, fixUnexpected asks that database's generator which
 * indexes the owning entity gets. If the name matches one of them, no change is produced;
 * otherwise the stock generator builds its change.
 */
package liquibase.ext.intellij.diff;

import com.telsaria.ampjpb.db.ddl.LiquibaseGenerator;
import com.telsaria.ampjpb.model.Entity;
import com.intellij.openapi.util.text.StringUtil;

import liquibase.change.Change;
import liquibase.database.Database;
import liquibase.diff.output.DiffOutputControl;
import liquibase.diff.output.changelog.ChangeGeneratorChain;
import liquibase.ext.intellij.LiquibaseUtils;
import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Index;
import liquibase.structure.core.Relation;

import one.util.streamex.StreamEx;

/**
 * Replaces Liquibase's index generator so that an index the entity model asks for (same name,
 * ignoring case) is not reported for dropping.
 */
public class UnexpectedIndexChangeGenerator extends liquibase.diff.output.changelog.core.UnexpectedIndexChangeGenerator {

	@Override
	public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
		// 50 outranks the stock index generator, so the chain picks this one for indexes; -1
		// declines every other object type.
		return (Index.class.isAssignableFrom(objectType)) ? 50 : -1;
	}

	@Override
	public Change[] fixUnexpected(DatabaseObject unexpectedObject, DiffOutputControl control, Database referenceDatabase, Database comparisonDatabase, ChangeGeneratorChain chain) {
		final IntellijDatabase intellijDatabase = LiquibaseUtils.getIntellijDatabase(referenceDatabase, comparisonDatabase);
		// The cast holds because getPriority claims only Index types. Returning null yields no
		// change at all for this index.
		if (intellijDatabase != null && isModelIndex((Index) unexpectedObject, intellijDatabase)) {
			return null;
		}
		return super.fixUnexpected(unexpectedObject, control, referenceDatabase, comparisonDatabase, chain);
	}

	private boolean isModelIndex(Index index, IntellijDatabase intellijDatabase) {
		final String indexName = index.getName();
		final Relation relation = index.getRelation();
		// An unnamed index, or one without a table, cannot be matched, so it falls back to the
		// stock handling.
		if (StringUtil.isEmpty(indexName) || relation == null) {
			return false;
		}
		final Entity entity = intellijDatabase.findEntityByTableName(relation.getName());
		final LiquibaseGenerator liquibaseGenerator = intellijDatabase.getLiquibaseGenerator();
		if (entity == null || liquibaseGenerator == null) {
			return false;
		}
		// Names compare ignoring case, so IDX_OWNER from the diff matches idx_owner from the
		// generator.
		return StreamEx.of(liquibaseGenerator.generateIndexes(entity)).anyMatch(jIndex -> indexName.equalsIgnoreCase(jIndex.getName()));
	}
}
