/*
 * Runs the action with a CacheBuilder to build profile items, then pairs that list with the
 * recorded dependencies in a CachedValueProvider result.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampintellij.util.CacheBuilder
import com.telsaria.ampsbb.settings.configurable.ProfileItem
import com.intellij.psi.util.CachedValueProvider

internal class ProfileItemsCacheProvider(
        private val action: CacheBuilder.() -> List<ProfileItem>
) : () -> CachedValueProvider.Result<List<ProfileItem>> {
    override fun invoke(): CachedValueProvider.Result<List<ProfileItem>> {
        // A fresh list per call keeps dependencies from earlier runs out.
        val cacheDependencies = mutableListOf<Any>()
        val result = action.invoke(CacheBuilder(cacheDependencies))
        return CachedValueProvider.Result(result, *cacheDependencies.toTypedArray())
    }
}
