/*
 * Compares columns with a type check driven by the generation context attached to the columns
 * during snapshotting. findDifferences keeps two bookkeeping attributes out of the generic
 * comparison and runs the base comparator. It then looks up the context whose UUID either column
 * carries in its "generationContext" attribute. Without such a context the base result is returned
 * as is. With one, the "type" difference is recomputed by asking the registered JavaType whether
 * the compared DataType represents a change.
 */
package liquibase.ext.intellij.diff.comparator;

import com.telsaria.ampjpb.liquibase.JavaType;
import com.telsaria.ampjpb.liquibase.LiquibaseGenerationContext;
import com.telsaria.ampjpb.liquibase.LiquibaseGenerationContextRegistry;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import liquibase.database.Database;
import liquibase.diff.ObjectDifferences;
import liquibase.diff.compare.CompareControl;
import liquibase.diff.compare.DatabaseObjectComparatorChain;
import liquibase.diff.compare.core.ColumnComparator;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Column;
import liquibase.structure.core.DataType;

import one.util.streamex.StreamEx;

public class HColumnComparator extends ColumnComparator {

	@Override
	public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
		// Ranks five above the base ColumnComparator for columns so the comparator chain picks
		// this one first.
		return (Column.class.isAssignableFrom(objectType)) ? super.getPriority(objectType, database) + 5 : -1;
	}

	@Override
	public ObjectDifferences findDifferences(DatabaseObject databaseObject1, DatabaseObject databaseObject2, Database accordingTo, CompareControl compareControl, DatabaseObjectComparatorChain chain, Set<String> exclude) {
		// Both names go into the caller's exclude set, which is modified in place, so neither
		// attribute is reported as a difference.
		exclude.add("generationContext");
		exclude.add("fillValue");
		final ObjectDifferences differences = super.findDifferences(databaseObject1, databaseObject2, accordingTo, compareControl, chain, exclude);

		// The reference column is tried before the comparison column, and the first UUID found
		// selects the context from the registry.
		final Optional<LiquibaseGenerationContext> maybeGenerationContext = StreamEx.of(databaseObject1, databaseObject2)
				.map(column -> column.getAttribute("generationContext", UUID.class))
				.nonNull()
				.map(LiquibaseGenerationContextRegistry.getInstance()::get)
				.findFirst();
		if (!maybeGenerationContext.isPresent()) {
			return differences;
		}
		final LiquibaseGenerationContext generationContext = maybeGenerationContext.get();

		// The base comparator's verdict on "type" is discarded and replaced by the context-aware
		// check below.
		differences.removeDifference("type");
		differences.compare("type", databaseObject1, databaseObject2, (referenceValue, compareToValue) -> {
			// Two missing types count as equal, and one missing type counts as a difference. A
			// type on either side that isn't a DataType also counts as a difference.
			if (referenceValue == null && compareToValue == null) {
				return true;
			} else if (referenceValue != null && compareToValue != null) {
				if (referenceValue instanceof DataType && compareToValue instanceof DataType) {
					// The reference type's name is used as a JavaType id, which is how
					// ColumnSnapshotGenerator names the types it registers in the context.
					final JavaType type = generationContext.getType(((DataType) referenceValue).getTypeName());
					return !type.isTypeChanged((DataType) compareToValue, databaseObject1, generationContext);
				} else {
					return false;
				}
			} else {
				return false;
			}
		});
		return differences;
	}
}
