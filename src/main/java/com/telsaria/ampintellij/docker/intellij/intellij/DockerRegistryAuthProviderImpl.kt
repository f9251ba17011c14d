/*
 * Finds a Docker registry configured in the IDE and copies its address, username, email and
 * password into a DockerRegistryAuth.
 */
package com.telsaria.ampintellij.docker.intellij.intellij

import com.telsaria.ampintellij.docker.common.image.DockerRegistryAuth
import com.telsaria.ampintellij.docker.registry.DockerRegistryAuthProviderEP
import com.intellij.docker.registry.DockerRegistryManager

class DockerRegistryAuthProviderImpl : DockerRegistryAuthProviderEP {

    override fun findDockerRegistry(url: String): DockerRegistryAuth? {
        val registryConfigurations = DockerRegistryManager.getInstance().registries
        // Case-insensitive substring match: the first registry whose address contains url wins,
        // and none gives null.
        val conf = registryConfigurations.firstOrNull { it.address.contains(url, true) }
        return conf?.let {
            DockerRegistryAuth(
                it.address,
                it.username,
                it.email,
                it.passwordSafe
            )
        }
    }
}
