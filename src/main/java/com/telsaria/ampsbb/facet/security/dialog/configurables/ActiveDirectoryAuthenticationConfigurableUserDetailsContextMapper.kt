/*
 * Exposes the configurable's user details context mapper model as a zero-argument function that
 * may return null.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel

internal class ActiveDirectoryAuthenticationConfigurableUserDetailsContextMapper(
        private val configurable: ActiveDirectoryAuthenticationConfigurable
) : () -> BeanCreatorModel? {

    /**
     * Passes the result through unchanged, including null, and calls get() again on each
     * invocation.
     */
    override fun invoke(): BeanCreatorModel? =
            configurable.get().getUserDetailsContextMapper()

}
