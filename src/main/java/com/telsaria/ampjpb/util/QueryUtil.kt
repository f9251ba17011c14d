/*
 * Query helpers for completion. One wraps a class query with the qualified name as its uniqueness
 * key. The other streams lookup elements from a query into a completion result set inside one
 * batch, checking for cancellation from time to time.
 */
package com.telsaria.ampjpb.util

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionThreadingBase
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.psi.PsiClass
import com.intellij.util.Processor
import com.intellij.util.Query
import kotlin.jvm.JvmStatic

object QueryUtil {

    private val log = thisLogger()

    @JvmStatic
    fun uniqueByFqn(query: Query<PsiClass>): Query<PsiClass> {
        // The lambda's qualifiedName is the key handed to HUniqueResultsQuery.
        return HUniqueResultsQuery(query) { it.qualifiedName }
    }

    /**
     * Reports an IndexNotReadyException as a warning instead of letting it propagate, and then
     * still calls endBatch.
     */
    fun CompletionResultSet.addAll(query: Query<LookupElement>, parameters: CompletionParameters) {
        startBatch()
        try {
            // The batch update is tied to the completion process from parameters.
            CompletionThreadingBase.withBatchUpdate({
                query.forEach(object : Processor<LookupElement> {
                    // Counts the elements added so far, used to space out the cancellation checks.
                    private var seldomCounter = 0
                    override fun process(element: LookupElement): Boolean {
                        return try {
                            seldomCounter++
                            addElement(element)
                            // check for cancellation only every 1000 elements
                            if (seldomCounter % 1000 == 0) {
                                ProgressManager.checkCanceled()
                            }
                            true
                        } catch (e: Throwable) {
                            // Any throwable, including one from checkCanceled, makes process
                            // return false, which stops forEach.
                            false
                        }
                    }
                })
            }, parameters.process)
        } catch (e: IndexNotReadyException) {
            log.warn("Index not ready exception during search", e)
        }
        endBatch()
    }
}
