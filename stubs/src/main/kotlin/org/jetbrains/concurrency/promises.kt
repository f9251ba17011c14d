// Stand-in for the IntelliJ Platform's Kotlin helpers on promises.
@file:JvmName("PromisesKt")

package org.jetbrains.concurrency

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

suspend fun <T> Promise<T>.await(): T = suspendCancellableCoroutine { continuation ->
    onSuccess { continuation.resume(it) }
    onError { continuation.resumeWithException(it) }
    if (this is CancellablePromise<*>) continuation.invokeOnCancellation { cancel() }
}
