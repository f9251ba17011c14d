/*
 * Fills basic completion from the database-schema references on the caret element's parent. It
 * merges every such reference's variants into one result. If there are none, it returns without
 * adding anything or stopping.
 */
package com.telsaria.ampsbb.sql.reference

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.util.ProcessingContext

class DBSchemaReferenceSuppressingCompletionProvider<T : CompletionParameters> : CompletionProvider<T>() {
    override fun addCompletions(parameters: T, context: ProcessingContext, result: CompletionResultSet) {
        val references = parameters.position.parent.references
        val dbSchemaReferences = references.filterIsInstance(DBSchemaBasedReference::class.java)
        if (dbSchemaReferences.isEmpty()) return
        result.addAllElements(dbSchemaReferences.flatMap { it.variants.toList() })
        // Stopping here keeps later contributors from adding unrelated suggestions after the
        // database names.
        result.stopHere()
    }
}
