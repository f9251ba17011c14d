/*
 * Runs computations under two recursion checks, one for each guard instance and one through
 * RecursionManager.
 */
package com.telsaria.ampjpb.util

import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.RecursionManager
import com.intellij.openapi.util.StackOverflowPreventedException

class RecursionGuard {

    private val keys = mutableSetOf<Any>()

    fun <T> computeWithAssertionNoRecursion(key: Any, computation: Computable<T>): T? {
        // Re-entering with a key this guard is already computing throws at once instead of
        // returning null.
        if (!keys.add(key)) {
            throw StackOverflowPreventedException("Endless recursion prevention occurred on $key")
        }
        try {
            // With memoization off, RecursionManager gives null when it detects recursion on the
            // key.
            return RecursionManager.doPreventingRecursion<T>(key, false, computation)
        } finally {
            // Removing the key in finally lets later, non-nested calls reuse the same key even
            // after a failure.
            keys.remove(key)
        }
    }

    fun runWithAssertionNoRecursion(key: Any, runnable: Runnable) {
        computeWithAssertionNoRecursion(key) {
            runnable.run()
            // The true value only satisfies the Computable type and is discarded.
            true
        }
    }
}
