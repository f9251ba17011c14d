/*
 * Wraps the dialog's fillDatabaseFields as a (String) -> Unit callback that forwards each string
 * unchanged.
 */
package com.telsaria.ampintellij.docker.container.impl.security

internal class DatabaseFieldsFiller(private val dialog: KeycloakDockerServiceConfigurationDialog)
    : (String) -> Unit {

    override fun invoke(it: String) {
        dialog.fillDatabaseFields(it)
    }
}
