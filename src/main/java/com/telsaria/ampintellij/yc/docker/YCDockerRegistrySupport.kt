/*
 * Connects a cloud container registry to the Docker registry support by keeping only a connection
 * id and a registry namespace in each registry config. At auth time, `auth` resolves that id
 * through the connection service and uses the connection's IAM token as the password. The nested
 * configurable builds a dialog whose two combo boxes write into shared observable properties.
 * `updateConfig` then copies those properties into the config. The registries combo also fills the
 * suggested-name property, which `onSuggestedNameChange` forwards to the caller.
 */
package com.telsaria.ampintellij.yc.docker

import com.telsaria.ampintellij.docker.common.image.DockerRegistryAuth
import com.telsaria.ampintellij.docker.registry.DockerRegistryConfig
import com.telsaria.ampintellij.docker.registry.DockerRegistrySupport
import com.telsaria.ampintellij.yc.YCBundle
import com.telsaria.ampintellij.yc.YandexIcons
import com.telsaria.ampintellij.yc.connections.YCConnection
import com.telsaria.ampintellij.yc.connections.YCConnectionsManagementService
import com.telsaria.ampintellij.yc.ui.components.YCRegistriesComboBox
import com.telsaria.ampintellij.yc.ui.components.bindItem
import com.telsaria.ampintellij.yc.ui.components.ycConnectionComboBox
import com.telsaria.ampintellij.yc.ui.components.bindConnection
import com.telsaria.ampintellij.yc.ui.components.bindNamespaceId
import com.telsaria.ampintellij.yc.ui.components.bindNamespaceName
import com.telsaria.ampintellij.yc.ui.components.ycRegistriesComboBox
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.asSafely
import javax.swing.Icon

class YCDockerRegistrySupport : DockerRegistrySupport {
    companion object {
        const val ID = "AmplicodeYCContainerRegistry"
        /**
         * Config key for the chosen connection id; `updateConfig` writes it and `getConnection`
         * reads it.
         */
        const val CONNECTION_ID = "connectionId"
    }

    override val id: String = ID
    override val displayName: String
        get() = YCBundle.message("registry.name")
    override val icon: Icon
        get() = YandexIcons.yc

    /**
     * Yields null if the config has no connection id, the id is unknown, the connection has no
     * token or the config has no address. Otherwise it returns the config address with the fixed
     * user name "iam" and the token as the password.
     */
    override fun auth(config: DockerRegistryConfig): DockerRegistryAuth? {
        val connection = getConnection(config) ?: return null
        val iamToken = connection.getIamToken() ?: return null
        return DockerRegistryAuth(config.address ?: return null, "iam", null, iamToken)
    }

    private fun getConnection(config: DockerRegistryConfig): YCConnection? {
        val connectionId = config[CONNECTION_ID] ?: return null
        return YCConnectionsManagementService.getInstance().getConnection(connectionId)
    }


    override fun createConfigurable(project: Project, config: DockerRegistryConfig?): DockerRegistrySupport.Configurable {
        return YCDockerRegistryConfigurable(project, config)
    }

    class YCDockerRegistryConfigurable(
        val project: Project,
        existingConfig: DockerRegistryConfig?
    ) : DockerRegistrySupport.Configurable {

        private val graph = PropertyGraph()
        /**
         * The starting value is the id from the existing config, else the first known connection,
         * else an empty string.
         */
        private val connectionProp = graph.property(
            existingConfig?.get(CONNECTION_ID)
                ?: YCConnectionsManagementService.getInstance().getConnections().firstOrNull()
                ?: ""
        )
        /**
         * Null for a new config until a registry is picked in the combo.
         */
        private val registryProp = graph.property(existingConfig?.namespace)
        /**
         * Filled by the registries combo through `bindNamespaceName`.
         */
        private val suggestedNameProp = graph.property<String?>("")

        override fun getPanel(): DialogPanel = panel {
            row(YCBundle.title("registry.dialog.connection")) {
                ycConnectionComboBox(project)
                    .bindItem(connectionProp)
                    .addValidationRule(YCBundle.message("registry.dialog.connection.required")) { it.childComponent.selectedItem == null }
                    .align(AlignX.FILL)
            }
            row(YCBundle.title("registry.dialog.registry")) {
                ycRegistriesComboBox(project)
                    .bindConnection(connectionProp.transform {
                        YCConnectionsManagementService.getInstance().getConnection(it)
                    })
                    .bindNamespaceId(registryProp)
                    .bindNamespaceName(suggestedNameProp)
                    .addValidationRule(YCBundle.message("registry.dialog.registry.required")) {
                        // Only a Namespace item passes, so any other selected item kind counts as
                        // missing.
                        it.selectedItem?.asSafely<YCRegistriesComboBox.Item.Namespace>() == null
                    }
                    .align(AlignX.FILL)
            }
        }

        override fun updateConfig(config: DockerRegistryConfig) {
            // The address is the same fixed host for every connection and namespace.
            config.address = "cr.yandex"
            config.namespace = registryProp.get()
            // Stored so that `auth` can later resolve the connection from this config.
            config.put(CONNECTION_ID, connectionProp.get())
        }

        override fun onSuggestedNameChange(action: (String) -> Unit) {
            // Runs after every change and passes a null name on as an empty string.
            suggestedNameProp.afterChange { action(it.orEmpty()) }
        }
    }
}
