/*
 * An asynchronous operation whose suspending run is started by launch on the global scope and
 * exposed as a CompletableFuture. A failure is logged and then rethrown, so the returned future
 * still completes exceptionally.
 */
package com.telsaria.ampintellij

import com.intellij.openapi.diagnostic.Logger
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.future.asCompletableFuture

interface UseCase<Result> {
    suspend fun run(): Result

    fun launch(): CompletableFuture<Result> = GlobalScope
            .async {
                run()
            }
            .asCompletableFuture()
            .exceptionally { 
                Logger.getInstance(UseCase::class.java).error(it)
                throw it
            }
}
