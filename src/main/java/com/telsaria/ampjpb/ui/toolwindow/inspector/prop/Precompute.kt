/*
 * Wraps compute in a Kotlin lazy, whose default mode is synchronized, so compute runs at most once
 * per delegate.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop

import kotlin.properties.ReadOnlyProperty

/**
 * Delegate of an inspector row's derived value: computed on the first read and kept for the row's
 * life (rows are rebuilt when their model changes), so repeated repaints don't recompute it.
 */
fun <T> precompute(compute: () -> T): ReadOnlyProperty<Any?, T> {
    val value = lazy(compute)
    return ReadOnlyProperty { _, _ -> value.value }
}
