// Stand-in for the IntelliJ Platform's Kotlin helpers on queries.
@file:JvmName("QueriesKt")

package com.intellij.util

fun <T, R : Any> Query<T>.mappingNotNull(f: (T) -> R?): Query<R> {
    val source = this
    return Query { consumer -> source.forEach(Processor { t -> f(t)?.let { consumer.process(it) } ?: true }) }
}
