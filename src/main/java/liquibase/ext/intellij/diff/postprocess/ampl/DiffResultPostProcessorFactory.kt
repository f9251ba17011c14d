/*
 * Factories are found through ServiceLoader. For a given diff and snapshot pair, each factory
 * returns a post-processor, or null when it does not apply. Priority defaults to 0.
 */
package liquibase.ext.intellij.diff.postprocess.ampl

import java.util.ServiceLoader

import liquibase.diff.DiffResult
import liquibase.snapshot.DatabaseSnapshot

interface DiffResultPostProcessorFactory {

    fun getPriority(): Int {
        return 0
    }

    companion object {

        fun getFactories(): List<DiffResultPostProcessorFactory> {
            // Factories come back in ServiceLoader discovery order and are not sorted by priority
            // here.
            return ServiceLoader.load(DiffResultPostProcessorFactory::class.java).toList()
        }
    }

    fun createPostProcessor(
        diffResult: DiffResult,
        referenceSnapshot: DatabaseSnapshot,
        comparisonSnapshot: DatabaseSnapshot
    ): DiffResultPostProcessor?
}
