@file:JvmName("DocumentationGeneratorKt")

package com.telsaria.ampsbb.model.spring

import java.util.concurrent.CompletableFuture

/**
 * Never blocks: returns null while the future is still running.
 */
fun <T> CompletableFuture<T>.getCompletedOrNull(): T? {
    if (isDone) {
        return get()
    }
    return null
}
