/*
 * Appends dependencies to a list the caller owns and later reads; duplicates are kept.
 */
package com.telsaria.ampintellij.util

/** Collects, while a cached value is computed, what the value depends on: PSI elements, modification trackers. */
class CacheBuilder(private val dependencies: MutableList<Any>) {
    fun addCacheDependency(dependency: Any) {
        dependencies.add(dependency)
    }
}
