/*
 * Defines the extension point through which Docker registry integrations are looked up and turned
 * into push credentials and settings UI. The companion finds an implementation from a config's
 * `registryId` by searching the registered extensions. `authConfig` converts the implementation's
 * `auth` result into a docker-java `AuthConfig`. `Configurable` supplies a settings panel and
 * writes its values back into a config, while `WithNamespaces` adds suspend listing of a
 * registry's namespaces.
 */
package com.telsaria.ampintellij.docker.registry

import com.github.dockerjava.api.model.AuthConfig
import com.telsaria.ampintellij.docker.common.image.DockerRegistryAuth
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import javax.swing.Icon

interface DockerRegistrySupport {

    companion object {
        val EP_NAME = ExtensionPointName.create<DockerRegistrySupport>("com.telsaria.ampintellij.docker.registrySupport")

        /**
         * Returns the first registered extension whose id equals the given id, or null when none
         * matches; a later extension with the same id is never returned.
         */
        fun getById(id: String): DockerRegistrySupport? {
            return EP_NAME.extensionList.find {
                it.id == id
            }
        }

        fun resolve(config: DockerRegistryConfig) : DockerRegistrySupport? {
            // A config without a `registryId` yields null without searching the extensions.
            return config.registryId?.let { getById(it) }
        }
    }

    val id: String

    val displayName: String

    val icon: Icon?
        get() = null

    fun auth(config: DockerRegistryConfig) : DockerRegistryAuth?

    fun authConfig(config: DockerRegistryConfig) : AuthConfig? {
        // When `auth` returns null, no `AuthConfig` is built; otherwise address, email, username
        // and password are copied onto a new one.
        return auth(config)?.run {
            AuthConfig()
                .withRegistryAddress(address)
                .withEmail(email)
                .withUsername(username)
                .withPassword(password)
        }
    }

    fun createConfigurable(project: Project, config: DockerRegistryConfig?): Configurable

    interface Configurable {

        fun getPanel(): DialogPanel

        fun updateConfig(config: DockerRegistryConfig)

        /**
         * The default ignores the callback, so suggested names reach callers only from
         * implementations that override it.
         */
        fun onSuggestedNameChange(action: (String) -> Unit) {}

    }

    interface WithNamespaces : DockerRegistrySupport {

        suspend fun getNamespaces(config: DockerRegistryConfig): List<DockerRegistryNamespace>

    }

}
