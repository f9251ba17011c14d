/*
 * Produces the default profile group items through the action and a CacheBuilder, then returns
 * them with the gathered dependencies as one CachedValueProvider result.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampintellij.util.CacheBuilder
import com.telsaria.ampsbb.settings.configurable.ProfileItem
import com.intellij.psi.util.CachedValueProvider

internal class ProfileGroupsItemsDefaultCacheProvider(
        private val action: CacheBuilder.() -> List<ProfileItem>
) : () -> CachedValueProvider.Result<List<ProfileItem>> {
    override fun invoke(): CachedValueProvider.Result<List<ProfileItem>> {
        // Each invocation starts with an empty list, so no dependencies carry over.
        val cacheDependencies = mutableListOf<Any>()
        val result = action.invoke(CacheBuilder(cacheDependencies))
        return CachedValueProvider.Result(result, *cacheDependencies.toTypedArray())
    }
}
