// Stand-in for the IntelliJ Platform's Kotlin logger helpers.
@file:JvmName("LoggerKt")

package com.intellij.openapi.diagnostic

import com.intellij.openapi.progress.ProcessCanceledException

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

@Suppress("NOTHING_TO_INLINE")
inline fun <T : Any> T.thisLogger(): Logger = Logger.getInstance(javaClass)

inline fun Logger.trace(lazyMessage: () -> String) {
    if (isTraceEnabled) trace(lazyMessage())
}

inline fun Logger.debug(lazyMessage: () -> String) {
    if (isDebugEnabled) debug(lazyMessage())
}

fun <T> Result<T>.getOrLogException(logger: Logger): T? = getOrLogException { logger.error(it) }

fun <T> Result<T>.getOrLogException(log: (Throwable) -> Unit): T? = onFailure { e ->
    if (e is ProcessCanceledException || e is ControlFlowException) throw e
    log(e)
}.getOrNull()
