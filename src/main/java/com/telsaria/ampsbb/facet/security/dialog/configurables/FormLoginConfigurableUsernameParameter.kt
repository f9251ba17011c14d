/*
 * Returns the username parameter from the configurable's current model on every invocation.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

internal class FormLoginConfigurableUsernameParameter(private val configurable: FormLoginConfigurable) : () -> String {
    override fun invoke() = configurable.model.usernameParameter
}
