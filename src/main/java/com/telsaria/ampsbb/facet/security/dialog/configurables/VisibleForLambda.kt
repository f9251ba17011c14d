/*
 * Acts as a Boolean predicate that is true when the configurable's provider is among the given
 * providers.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampsbb.facet.security.OauthProvider

internal class VisibleForLambda(
    private val providers: Array<OauthProvider>,
    private val configurable: OauthProviderConfigurable
) : () -> Boolean {
    override fun invoke(): Boolean {
        // Reads the provider afresh on every call, rather than once at construction.
        return providers.contains(configurable.provider.get())
    }
}
