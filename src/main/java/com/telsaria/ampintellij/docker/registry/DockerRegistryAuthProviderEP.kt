/*
 * Declares an extension point for plugging in a Docker registry authentication provider,
 * registered under the ID in EP_NAME and looked up through the companion.
 */
package com.telsaria.ampintellij.docker.registry

import com.telsaria.ampintellij.docker.common.image.DockerRegistryAuthProvider
import com.intellij.openapi.extensions.ExtensionPointName

interface DockerRegistryAuthProviderEP : DockerRegistryAuthProvider {
  companion object {
    private val EP_NAME =
      ExtensionPointName<DockerRegistryAuthProviderEP>("com.telsaria.ampintellij.docker.registryAuthProvider")

    // The first registered extension wins
    fun getInstance(): DockerRegistryAuthProviderEP? {
      // Null when nothing is registered, so callers must handle a missing provider.
      return EP_NAME.extensionList.firstOrNull()
    }
  }
}
