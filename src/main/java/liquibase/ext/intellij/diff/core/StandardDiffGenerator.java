/*
 * Runs the standard Liquibase comparison and then adjusts the result in place before returning it.
 * When the comparison database is MySQL, an unexpected index is removed if a foreign key in the
 * comparison snapshot has the same name. Afterwards every registered post-processor factory,
 * sorted by priority, may create a post-processor that edits the diff further.
 */
package liquibase.ext.intellij.diff.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import liquibase.database.core.MySQLDatabase;
import liquibase.diff.DiffResult;
import liquibase.diff.compare.CompareControl;
import liquibase.exception.DatabaseException;
import liquibase.ext.intellij.diff.postprocess.ampl.DiffResultPostProcessor;
import liquibase.ext.intellij.diff.postprocess.ampl.DiffResultPostProcessorFactory;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.structure.core.ForeignKey;
import liquibase.structure.core.Index;

public class StandardDiffGenerator extends liquibase.diff.core.StandardDiffGenerator {

	@Override
	public int getPriority() {
		// One above the base generator's priority, so Liquibase selects this generator instead.
		return super.getPriority() + 1;
	}

	@Override
	public DiffResult compare(DatabaseSnapshot referenceSnapshot, DatabaseSnapshot comparisonSnapshot, CompareControl compareControl) throws DatabaseException {
		final DiffResult diffResult = super.compare(referenceSnapshot, comparisonSnapshot, compareControl);
		if (comparisonSnapshot.getDatabase() instanceof MySQLDatabase) {
			//MySQL Workaround
			//Workaround problem with mysql. foreign key generates index with same name
			final Set<Index> unexpectedIndexes = diffResult.getUnexpectedObjects(Index.class);
			for (Index index : unexpectedIndexes) {
				for (ForeignKey foreignKey : comparisonSnapshot.get(ForeignKey.class)) {
					// The names must match exactly, including case. The first matching key is
					// enough, so the inner loop stops there.
					if (foreignKey.getName().equals(index.getName())) {
						diffResult.getUnexpectedObjects().remove(index);
						break;
					}
				}
			}
		}
		postProcessDiff(referenceSnapshot, comparisonSnapshot, diffResult);
		return diffResult;
	}

	private void postProcessDiff(DatabaseSnapshot referenceSnapshot, DatabaseSnapshot comparisonSnapshot, DiffResult diffResult) {
		// Sorting is done on a copy so the shared factory list keeps its order.
		final List<DiffResultPostProcessorFactory> factories = new ArrayList<>(DiffResultPostProcessorFactory.Companion.getFactories());
		// Lower priority values run first, and each post-processor sees the edits made by the ones
		// before it.
		factories.sort(Comparator.comparing(DiffResultPostProcessorFactory::getPriority));
		for (DiffResultPostProcessorFactory factory : factories) {
			final DiffResultPostProcessor postProcessor = factory.createPostProcessor(diffResult, referenceSnapshot, comparisonSnapshot);
			// A null post-processor means the factory does not apply to this diff.
			if (postProcessor != null) {
				postProcessor.postProcessDiffResult();
			}
		}
	}
}
