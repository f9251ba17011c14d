/*
 * Decides when the plugin's own completion items are offered and how they join IntelliJ's
 * completion results. isCompletable gates a request by its prefix, and handle receives a callback
 * that adds the plugin's items and chooses when to call it relative to the remaining contributors.
 */
package com.telsaria.ampjpb.config

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.JavaNoVariantsDelegator
import com.intellij.openapi.util.registry.Registry
import java.util.concurrent.atomic.AtomicBoolean

interface CompletionStrategy {

    fun isCompletable(result: CompletionResultSet): Boolean

    fun handle(parameters: CompletionParameters, result: CompletionResultSet, addLookupElements: () -> Unit)

    class Silent: CompletionStrategy {

        override fun isCompletable(result: CompletionResultSet): Boolean {
            return true
        }

        override fun handle(parameters: CompletionParameters, result: CompletionResultSet, addLookupElements: () -> Unit) {
            // Extended completion adds own items at once; otherwise the other contributors run
            // through a tracker first, and own items are added only if it found nothing but
            // packages.
            if (parameters.isExtendedCompletion) {
                addLookupElements()
            } else {
                val javaTracker = JavaNoVariantsDelegator.ResultTracker(result)
                result.runRemainingContributors(parameters, javaTracker)
                if (javaTracker.containsOnlyPackages) {
                    addLookupElements()
                }
            }
        }
    }

    open class SymbolsLimit: CompletionStrategy {

        protected open fun getMinLowercasePrefixSize(): Int {
            return Registry.intValue(
                "amplicode.registry.key.code.completion.lowercase.prefix.min.length",
                3
            )
        }

        /**
         * With the default minimum of 3, "ab" is rejected and "abc" accepted, while "aB" or "a1"
         * pass because not every character is lowercase; an empty prefix counts as all lowercase
         * and is rejected.
         */
        override fun isCompletable(result: CompletionResultSet): Boolean {
            val prefix = result.prefixMatcher.prefix
            return if (prefix.all { it.isLowerCase() }) {
                prefix.length >= getMinLowercasePrefixSize()
            } else {
                true
            }
        }

        override fun handle(parameters: CompletionParameters, result: CompletionResultSet, addLookupElements: () -> Unit) {
            val completionsShown = AtomicBoolean(false)

            // Adds own lookup elements only once, either with the first foreign result or at the end
            fun addElements() {
                if (!completionsShown.getAndSet(true)) {
                    addLookupElements()
                }
            }

            // Each foreign result is forwarded before the callback runs, so own items appear
            // together with the first one instead of after all contributors finish.
            result.runRemainingContributors(parameters) { completionResult ->
                result.passResult(completionResult)
                addElements()
            }
            // Covers the case where no other contributor produced a result; the
            // flag keeps this from adding elements a second time.
            addElements()
        }
    }
}
