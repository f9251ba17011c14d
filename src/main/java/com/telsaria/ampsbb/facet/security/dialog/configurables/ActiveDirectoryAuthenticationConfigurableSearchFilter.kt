/*
 * Exposes the configurable's search filter as a zero-argument function returning a String.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

internal class ActiveDirectoryAuthenticationConfigurableSearchFilter(
        private val configurable: ActiveDirectoryAuthenticationConfigurable
) : () -> String {

    /**
     * Calls get() on every invocation; nothing is cached here.
     */
    override fun invoke(): String =
            configurable.get().getSearchFilter()
}
