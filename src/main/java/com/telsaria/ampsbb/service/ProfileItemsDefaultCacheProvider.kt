/*
 * Computes the default profile items through the action and a CacheBuilder, then returns them with
 * the recorded dependencies as a CachedValueProvider result.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampintellij.util.CacheBuilder
import com.telsaria.ampsbb.settings.configurable.ProfileItem
import com.intellij.psi.util.CachedValueProvider

internal class ProfileItemsDefaultCacheProvider(
        private val action: CacheBuilder.() -> List<ProfileItem>
) : () -> CachedValueProvider.Result<List<ProfileItem>> {
    override fun invoke(): CachedValueProvider.Result<List<ProfileItem>> {
        // Each call uses its own empty list, so results never share dependencies.
        val cacheDependencies = mutableListOf<Any>()
        val result = action.invoke(CacheBuilder(cacheDependencies))
        return CachedValueProvider.Result(result, *cacheDependencies.toTypedArray())
    }
}
