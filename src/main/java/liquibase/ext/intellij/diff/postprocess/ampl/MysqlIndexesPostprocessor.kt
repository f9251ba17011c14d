/*
 * Removes from a diff's unexpected objects every index whose table is the foreign-key table of a
 * foreign key in the reference snapshot. Of the three constructor values, only the diff result and
 * the reference snapshot are read.
 */
package liquibase.ext.intellij.diff.postprocess.ampl

import liquibase.diff.DiffResult
import liquibase.snapshot.DatabaseSnapshot
import liquibase.structure.core.ForeignKey
import liquibase.structure.core.Index

class MysqlIndexesPostprocessor(
    val diffResult: DiffResult,
    val referenceSnapshot: DatabaseSnapshot,
    val comparisonSnapshot: DatabaseSnapshot
) : DiffResultPostProcessor {

    override fun postProcessDiffResult() {
        val unexpectedIndexes = diffResult.getUnexpectedObjects(Index::class.java)

        unexpectedIndexes.forEach { unexpectedIndex ->
            if (hasForeignKeyOn(unexpectedIndex))
                // Removal mutates the diff result passed in, so callers see the reduced set
                // afterwards.
                diffResult.unexpectedObjects.remove(unexpectedIndex)
        }
    }

    private fun hasForeignKeyOn(unexpectedIndex: Index): Boolean {
        val foreignKeys = referenceSnapshot.get(ForeignKey::class.java)
        // Matching is by table name only. For example, any unexpected index on ORDERS is dropped
        // once a reference foreign key has a foreignKeyTable named ORDERS, whatever its columns.
        return foreignKeys.any { it.foreignKeyTable.name == unexpectedIndex.relation.name }
    }
}
