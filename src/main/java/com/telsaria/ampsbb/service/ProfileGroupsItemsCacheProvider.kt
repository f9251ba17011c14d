/*
 * Builds the profile group items by running the action with a CacheBuilder, then returns the list
 * together with the collected dependencies as a CachedValueProvider result.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampintellij.util.CacheBuilder
import com.telsaria.ampsbb.settings.configurable.ProfileItem
import com.intellij.psi.util.CachedValueProvider

internal class ProfileGroupsItemsCacheProvider(
        private val action: CacheBuilder.() -> List<ProfileItem>
) : () -> CachedValueProvider.Result<List<ProfileItem>> {
    override fun invoke(): CachedValueProvider.Result<List<ProfileItem>> {
        // A new list on each call keeps earlier dependencies out of this result.
        val cacheDependencies = mutableListOf<Any>()
        val result = action.invoke(CacheBuilder(cacheDependencies))
        return CachedValueProvider.Result(result, *cacheDependencies.toTypedArray())
    }
}
