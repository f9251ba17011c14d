/*
 * Runs the action with a CacheBuilder over a fresh list, then wraps the action's result together
 * with every dependency it recorded into that list.
 */
package com.telsaria.ampsbb.model.spring.controller

import com.telsaria.ampintellij.util.CacheBuilder
import com.intellij.psi.util.CachedValueProvider

class ClassRootPathsCachedValue(private val action: (CacheBuilder) -> Any): () -> CachedValueProvider.Result<List<String>> {

    override fun invoke(): CachedValueProvider.Result<List<String>> {
        val cacheDependencies = mutableListOf<Any>()
        val result = action(CacheBuilder(cacheDependencies))
        // The action is typed to return Any, so a result that is not a List throws
        // ClassCastException here.
        return CachedValueProvider.Result(result as List<String>, *cacheDependencies.toTypedArray())
    }
}
