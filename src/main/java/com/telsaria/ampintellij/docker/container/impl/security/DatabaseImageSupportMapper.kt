/*
 * Function object that maps a Keycloak database choice to its image support by calling
 * imageSupport(). The result may be null.
 */
package com.telsaria.ampintellij.docker.container.impl.security

import com.telsaria.ampintellij.docker.container.impl.datastore.DataSourceAwareDockerImageSupport

internal object DatabaseImageSupportMapper : (KeycloakImage.Database) -> DataSourceAwareDockerImageSupport<*>? {

    override fun invoke(it: KeycloakImage.Database) = it.imageSupport()
}
