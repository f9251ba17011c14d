/*
 * Runs the action with a CacheBuilder over a fresh list, then wraps the action's RequestMapping
 * result together with every dependency it recorded into that list.
 */
package com.telsaria.ampsbb.model.spring.controller

import com.telsaria.ampintellij.util.CacheBuilder
import com.intellij.psi.util.CachedValueProvider

class RequestMappingCachedValue(private val action: (CacheBuilder) -> Any): () -> CachedValueProvider.Result<RequestMapping> {

    override fun invoke(): CachedValueProvider.Result<RequestMapping> {
        val cacheDependencies = mutableListOf<Any>()
        val result = action(CacheBuilder(cacheDependencies))
        // The action is typed to return Any, so any result that is not a RequestMapping throws
        // ClassCastException here.
        return CachedValueProvider.Result(result as RequestMapping, *cacheDependencies.toTypedArray())
    }
}
