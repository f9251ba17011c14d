/*
 * Small builders for EnumSets and MultiMaps, a list union, and a tail view.
 */
package com.telsaria.ampjpb.util

import com.intellij.util.containers.MultiMap
import java.util.EnumSet

/**
 * Drains the iterator, and duplicate constants collapse into one entry.
 */
inline fun <reified T: Enum<T>> createEnumSet(iterator: Iterator<T>): EnumSet<T> {
    val result = EnumSet.noneOf(T::class.java)

    while (iterator.hasNext()) {
        result += iterator.next()
    }
    return result
}

/**
 * Returns a mutable EnumSet typed as a read-only Set.
 */
inline fun <reified T: Enum<T>> mutableEnumSetOf(): Set<T> {
    return EnumSet.noneOf(T::class.java)
}

/**
 * Sizes the map for the number of pairs, with a load factor of 0.75.
 */
fun <K, V> multiMapOf(vararg values: Pair<K, Collection<V>>): MultiMap<K, V> {
    return MultiMap.create<K, V>(values.size, 0.75f).apply {
        values.forEach {
            put(it.first, it.second)
        }
    }
}

fun <T, K, V> Collection<T>.toMultiMap(keyMapper: (T) -> K, valueMapper: (T) -> V): MultiMap<K, V> {
    return MultiMap.create<K, V>(size, 0.75f).apply {
        this@toMultiMap.forEach {
            // putValue appends, so elements with the same key are gathered under it.
            putValue(keyMapper(it), valueMapper(it))
        }
    }
}

fun <R, T1 : R, T2 : R> Collection<T1>.union(another: Collection<T2>): List<R> {
    val size = this.size + another.size
    // For example, sizes 0 and 1 give a single-element list holding another's element, and sizes 2
    // and 3 give an ArrayList with capacity 5.
    return when (size) {
        0 -> emptyList()
        1 -> if (isEmpty()) listOf(another.first()) else listOf(first())
        else -> ArrayList<R>(size).apply {
            addAll(this@union)
            addAll(another)
        }
    }
}

fun <T> List<T>.tail(): List<T> {
    // Throws IllegalArgumentException on an empty list.
    require(isNotEmpty())
    // Returns a subList view backed by this list, not a copy.
    return this.subList(1, this.size)
}
