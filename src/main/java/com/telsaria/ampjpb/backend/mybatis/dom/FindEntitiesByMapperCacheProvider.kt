/*
 * Runs an entity lookup with a CacheBuilder over a fresh list and returns its result, with that
 * list's contents as the cache dependencies.
 */
package com.telsaria.ampjpb.backend.mybatis.dom

import com.telsaria.ampintellij.util.CacheBuilder
import com.telsaria.ampjpb.model.MyBatisEntityPsi
import com.intellij.psi.util.CachedValueProvider

class FindEntitiesByMapperCacheProvider(
        private val action: (CacheBuilder) -> List<MyBatisEntityPsi>?
) : () -> CachedValueProvider.Result<List<MyBatisEntityPsi>?> {

    override fun invoke(): CachedValueProvider.Result<List<MyBatisEntityPsi>?> {
        // A new list for each call, so dependencies never carry over between computations.
        val cacheDependencies = mutableListOf<Any>()
        val result = action(CacheBuilder(cacheDependencies))
        // A null lookup result is still wrapped.
        return CachedValueProvider.Result(result, *cacheDependencies.toTypedArray())
    }
}
