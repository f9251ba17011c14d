/*
 * Builds a cacheable recognition result. The action records its dependencies through a
 * CacheBuilder, and those dependencies become the dependencies of the returned Result.
 */
package com.telsaria.ampsbb.bean.navigation.injection

import com.telsaria.ampintellij.util.CacheBuilder
import com.intellij.psi.util.CachedValueProvider

class RecognizeInjectionCacheProvider(private val action: (CacheBuilder) -> InjectionDeclaration?) :
    () -> CachedValueProvider.Result<InjectionDeclaration?> {

    override fun invoke(): CachedValueProvider.Result<InjectionDeclaration?> {
        // A new list on each invoke keeps one computation's dependencies separate from those of
        // another.
        val cacheDependencies = ArrayList<Any>()
        val result = action(CacheBuilder(cacheDependencies))
        // The Result is created only after the action returns, so it carries every dependency the
        // action added.
        return CachedValueProvider.Result.create(result, cacheDependencies)
    }
}
