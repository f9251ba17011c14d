/*
 * Keeps a schema diff from dropping unique constraints that the entity model on the IntelliJ side
 * already accounts for. fixUnexpected looks up the IntellijDatabase from either compared database,
 * then isLegalUniqueConstraint maps the constraint's table to an entity. It accepts the constraint
 * if the constraint's name matches an index generated for that entity, or if its single column
 * belongs to an attribute marked unique. Accepted constraints produce no change. Everything else
 * goes to the standard Liquibase generator.
 */
package liquibase.ext.intellij.diff;

import com.telsaria.ampjpb.db.ddl.LiquibaseGenerator;
import com.telsaria.ampjpb.db.ddl.model.JIndex;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.intellij.openapi.util.text.StringUtil;

import java.util.List;

import liquibase.change.Change;
import liquibase.database.Database;
import liquibase.diff.output.DiffOutputControl;
import liquibase.diff.output.changelog.ChangeGeneratorChain;
import liquibase.ext.intellij.LiquibaseUtils;
import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Column;
import liquibase.structure.core.Relation;
import liquibase.structure.core.UniqueConstraint;

import one.util.streamex.StreamEx;

public class UnexpectedUniqueConstraintChangeGenerator extends liquibase.diff.output.changelog.core.UnexpectedUniqueConstraintChangeGenerator {

	@Override
	public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
		// Returns a fixed 50 for unique constraints and -1 for any other type, so this generator
		// is chosen ahead of lower-ranked unique-constraint generators and is never used for other
		// objects.
		return (UniqueConstraint.class.isAssignableFrom(objectType)) ? 50 : -1;
	}

	@Override
	public Change[] fixUnexpected(DatabaseObject unexpectedObject, DiffOutputControl control, Database referenceDatabase, Database comparisonDatabase, ChangeGeneratorChain chain) {
		final IntellijDatabase intellijDatabase = LiquibaseUtils.getIntellijDatabase(referenceDatabase, comparisonDatabase);
		if (intellijDatabase != null &&
				isLegalUniqueConstraint(unexpectedObject, intellijDatabase)) {
			// Returning null means no change is generated for this constraint.
			return null;
		}
		return super.fixUnexpected(unexpectedObject, control, referenceDatabase, comparisonDatabase, chain);
	}

	private boolean isLegalUniqueConstraint(DatabaseObject unexpectedObject, IntellijDatabase intellijDatabase) {
		// The cast relies on getPriority claiming only UniqueConstraint types.
		final UniqueConstraint uc = (UniqueConstraint) unexpectedObject;
		final Relation relation = uc.getRelation();
		if (relation == null) {
			return false;
		}
		// A constraint whose table has no entity can't be vouched for, so it falls through to the
		// default handling.
		final Entity entity = intellijDatabase.findEntityByTableName(relation.getName());
		if (entity == null) {
			return false;
		}
		// Either test is enough to keep the constraint.
		return hasUniqueIdxWithTheSameName(intellijDatabase, entity, uc) || isUniqueConstraintFromEntityAttr(entity, uc);
	}

	public boolean hasUniqueIdxWithTheSameName(IntellijDatabase intellijDatabase,
											   Entity entity,
											   UniqueConstraint uc) {
		final String ucName = uc.getName();
		// An unnamed constraint can't be matched by name, although it may still pass the attribute
		// test.
		if (StringUtil.isEmpty(ucName)) {
			return false;
		}
		final LiquibaseGenerator liquibaseGenerator = intellijDatabase.getLiquibaseGenerator();
		final List<JIndex> indexes = liquibaseGenerator.generateIndexes(entity);
		// Indexes are regenerated from the entity on every call, and names are compared ignoring
		// case, so "UK_USER_EMAIL" matches "uk_user_email".
		return StreamEx.of(indexes).anyMatch(jIndex -> ucName.equalsIgnoreCase(jIndex.getName()));
	}

	private boolean isUniqueConstraintFromEntityAttr(Entity entity, UniqueConstraint uc) {
		final List<Column> columns = uc.getColumns();
		// Only a single-column constraint maps onto one attribute. A missing column list or a
		// composite constraint fails this test.
		if (columns == null || columns.size() != 1) {
			return false;
		}
		final EntityAttribute attribute = entity.getAttributeByColumnName(columns.get(0).getName(), true);
		return attribute != null
				&& attribute.isUnique();
	}
}
