// Stand-in for the IntelliJ Platform's Kotlin collection helpers.
@file:JvmName("ContainersKt")

package com.intellij.util.containers

import java.util.Optional

fun <T : Any> Optional<T>.orNull(): T? = orElse(null)

fun <T : Any> MutableCollection<T>.addIfNotNull(element: T?) {
    if (element != null) add(element)
}
