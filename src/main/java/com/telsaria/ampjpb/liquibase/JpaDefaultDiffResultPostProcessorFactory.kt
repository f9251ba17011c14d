/*
 * Creates a JpaDiffResultPostProcessor only when the reference snapshot comes from an
 * IntellijDatabase with both a connection and a manager set. Any other database, or a missing
 * connection or manager, gives null. The comparison snapshot is never read.
 */
package com.telsaria.ampjpb.liquibase

import liquibase.diff.DiffResult
import liquibase.ext.intellij.database.IntellijDatabase
import liquibase.ext.intellij.diff.postprocess.ampl.DiffResultPostProcessor
import liquibase.ext.intellij.diff.postprocess.ampl.DiffResultPostProcessorFactory
import liquibase.snapshot.DatabaseSnapshot

class JpaDefaultDiffResultPostProcessorFactory : DiffResultPostProcessorFactory {
    override fun createPostProcessor(diffResult: DiffResult,
                                     referenceSnapshot: DatabaseSnapshot,
                                     comparisonSnapshot: DatabaseSnapshot
    ): DiffResultPostProcessor? {
        val referenceDatabase = referenceSnapshot.database as? IntellijDatabase ?: return null
        val intellijConnection = referenceDatabase.intellijConnection
        return if (intellijConnection != null && referenceDatabase.manager != null) {
            JpaDiffResultPostProcessor(intellijConnection, diffResult)
        } else {
            null
        }
    }
}
