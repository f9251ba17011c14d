// Stand-in for the IntelliJ Platform's waitForPromise: blocks until a promise is done, for at most a time.
@file:JvmName("PromisesKt")

package com.intellij.openapi.concurrency

import org.jetbrains.concurrency.Promise
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.time.Duration

fun <T> Promise<T>.waitForPromise(timeout: Duration): T? = try {
    blockingGet(timeout.inWholeMilliseconds.toInt(), TimeUnit.MILLISECONDS)
} catch (e: TimeoutException) {
    null
}
