/*
 * Returns the configurable's current model success forward URL each time it is invoked.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

internal class FormLoginConfigurableSuccessForwardUrl(private val configurable: FormLoginConfigurable) : () -> String {
    override fun invoke() = configurable.model.successForwardUrl
}
