/*
 * Supplies the index post-processor only for MySQL comparisons and returns null for every other
 * database.
 */
package liquibase.ext.intellij.diff.postprocess.ampl

import liquibase.database.core.MySQLDatabase
import liquibase.diff.DiffResult
import liquibase.snapshot.DatabaseSnapshot

class MysqlIndexesPostprocessorFactory : DiffResultPostProcessorFactory {

    /**
     * -100 is below the interface default of 0.
     */
    override fun getPriority() = -100

    override fun createPostProcessor(
        diffResult: DiffResult,
        referenceSnapshot: DatabaseSnapshot,
        comparisonSnapshot: DatabaseSnapshot
    ): DiffResultPostProcessor? {
        // The database of the comparison snapshot decides the match, not that of the reference
        // snapshot.
        return if (comparisonSnapshot.database is MySQLDatabase)
            MysqlIndexesPostprocessor(diffResult, referenceSnapshot, comparisonSnapshot)
        else null
    }
}
