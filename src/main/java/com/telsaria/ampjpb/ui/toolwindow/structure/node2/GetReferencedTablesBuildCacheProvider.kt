package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampintellij.util.CacheBuilder
import com.intellij.psi.util.CachedValueProvider

/**
 * Wraps an action as a cached value computation; each run starts with an empty dependency list, so
 * dependencies from earlier runs never carry over.
 */
class GetReferencedTablesBuildCacheProvider<T>(
        private val action: (CacheBuilder) -> T
) : () -> CachedValueProvider.Result<T> {
    override fun invoke(): CachedValueProvider.Result<T> {
        // The action registers its dependencies through the builder; they invalidate the cached result
        val cacheDependencies = mutableListOf<Any>()
        // Dependencies must be collected before the result is built, because only what the action
        // added by now is attached.
        val result = action.invoke(CacheBuilder(cacheDependencies))
        return CachedValueProvider.Result(result, *cacheDependencies.toTypedArray())
    }
}
