/*
 * Declares a single step that adjusts an already computed diff result.
 */
package liquibase.ext.intellij.diff.postprocess.ampl

interface DiffResultPostProcessor {
    fun postProcessDiffResult()
}
