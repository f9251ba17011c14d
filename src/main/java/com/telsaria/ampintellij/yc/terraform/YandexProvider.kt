/*
 * Describes the Yandex Cloud Terraform provider: which environment variables back its properties,
 * a settings panel, and a token that is computed when it is needed. The nested RuntimeConfigurable
 * holds the chosen connection, cloud and folder as properties in one PropertyGraph. The panel's
 * combo boxes read and write those properties, getProperties reads their current values, and
 * onPropertyChanged reports later changes to a handler. If the Terraform configuration already
 * fixes a token or a service account key file, that fixed connection replaces the user's choice
 * and the connection row is hidden. Otherwise only the chosen connection ID is saved, and
 * calculateDynamicProperty turns it into an IAM token.
 */
package com.telsaria.ampintellij.yc.terraform

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFProvider
import com.telsaria.ampintellij.terraform.model.getConstantProviderProperties
import com.telsaria.ampintellij.terraform.providers.TerraformProvider
import com.telsaria.ampintellij.terraform.providers.TerraformProviderProperty
import com.telsaria.ampintellij.yc.client.YCCloud
import com.telsaria.ampintellij.yc.client.YCFolder
import com.telsaria.ampintellij.yc.connections.StoredYCConnection
import com.telsaria.ampintellij.yc.connections.TempYCConnection
import com.telsaria.ampintellij.yc.connections.YCConnection
import com.telsaria.ampintellij.yc.connections.YCConnectionsManagementService
import com.telsaria.ampintellij.yc.ui.components.bindCloud
import com.telsaria.ampintellij.yc.ui.components.bindConnection
import com.telsaria.ampintellij.yc.ui.components.bindItem
import com.telsaria.ampintellij.yc.ui.components.bindSelected
import com.telsaria.ampintellij.yc.ui.components.selectCloud
import com.telsaria.ampintellij.yc.ui.components.selectFolder
import com.telsaria.ampintellij.yc.ui.components.ycCloudComboBox
import com.telsaria.ampintellij.yc.ui.components.ycConnectionComboBox
import com.telsaria.ampintellij.yc.ui.components.ycFolderComboBox
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel

class YandexProvider : TerraformProvider.WithRuntimeConfigurable {
    companion object {
        /**
         * Maps each provider property name to the environment variable that can supply it.
         * providerPropertiesEnvs returns this same map.
         */
        private val ENVS = mapOf(
                "cloud_id" to "YC_CLOUD_ID",
                "folder_id" to "YC_FOLDER_ID",
                "endpoint" to "YC_ENDPOINT",
                "service_account_key_file" to "YC_SERVICE_ACCOUNT_KEY_FILE",
                "storage_access_key" to "YC_STORAGE_ACCESS_KEY",
                "token" to "YC_TOKEN",
                "ymq_access_key" to "YC_MESSAGE_QUEUE_ACCESS_KEY",
                "ymq_secret_key" to "YC_MESSAGE_QUEUE_SECRET_KEY",
                "zone" to "YC_ZONE"
        )
    }

    override val providerPropertiesEnvs: Map<String, String>
        get() = ENVS

    override fun createRuntimeConfigurable(
            project: Project,
            tfConfiguration: TFConfiguration,
            providerInstance: TFProvider,
            currentProperties: List<TerraformProviderProperty>
    ): RuntimeConfigurable =
            RuntimeConfigurable(project, tfConfiguration, providerInstance, currentProperties)

    /**
     * "token" is the only property whose value is computed at run time instead of being saved.
     */
    override fun getDynamicPropertiesNames(): List<String> = listOf("token")

    /**
     * Returns null when the name is not "token", when no YC_CONNECTION_ID was saved, or when the
     * manager finds no connection with that ID. Otherwise it returns whatever getIamToken gives
     * for that connection.
     */
    override fun calculateDynamicProperty(name: String, providerSettings: Map<String, String?>): String? {
        if (name == "token") {
            val connectionId = providerSettings["YC_CONNECTION_ID"] ?: return null
            return YCConnectionsManagementService.getInstance().getConnection(connectionId)?.getIamToken()
        }
        return null
    }

    class RuntimeConfigurable(
            val project: Project,
            private val tfConfiguration: TFConfiguration,
            private val providerInstance: TFProvider,
            currentProperties: List<TerraformProviderProperty>
    ) : TerraformProvider.RuntimeConfigurable {
        /**
         * associateBy keeps the last property for any duplicate name.
         */
        private val currentValues = currentProperties.associateBy { it.name }
        private val constantProperties = tfConfiguration.getConstantProviderProperties(providerInstance)
        private val graph = PropertyGraph()
        /**
         * The connection ID saved in the "token" property takes precedence over the first stored
         * connection. The first stored connection is used only when no ID was saved, and "" is
         * used when neither exists.
         */
        private val connectionNameProp = graph.property(
                currentValues["token"]?.props?.get("YC_CONNECTION_ID")
                ?: YCConnectionsManagementService.getInstance().getConnections().firstOrNull() ?: ""
        )
        /**
         * Both start as null and are filled only by the combo boxes through bindSelected.
         */
        private val cloudProp = graph.property<YCCloud?>(null)
        private val folderProp = graph.property<YCFolder?>(null)
        /**
         * A constant token is checked first, and a constant key file only if there is no token. A
         * relative key path such as ../key.json is resolved against the configuration path, and
         * normalize removes the ".." part.
         */
        private val constantConnection = constantProperties["token"]?.let(TempYCConnection::forToken)
                ?: constantProperties["service_account_key_file"]?.let {
                    TempYCConnection.forServiceAccountKeyFile(tfConfiguration.path.resolve(it).normalize())
                }
        /**
         * A constant connection gives a fixed property. Otherwise the property is derived from the
         * connection ID, so each change of the ID triggers a new lookup, and an unknown ID yields
         * null.
         */
        private val connectionProp: ObservableProperty<YCConnection?> =
                constantConnection?.let { graph.property(it as YCConnection) }
                ?: connectionNameProp.transform {
                    YCConnectionsManagementService.getInstance().getConnection(it) as? YCConnection
                }
        /**
         * Yields "" while nothing is selected, so the cloud_id and folder_id properties are built
         * from "" instead of null.
         */
        private val cloudId: String
            get() = cloudProp.get()?.id ?: ""
        private val folderId: String
            get() = folderProp.get()?.id ?: ""

        /**
         * This is a getter, so every read builds a new DialogPanel with new combo boxes.
         */
        override val panel: DialogPanel get() {
            return panel {
                // The connection row is shown only when the configuration fixes no connection.
                row(YCTerraformBundle.title("provider.connection")) {
                    ycConnectionComboBox(project)
                            .bindItem(connectionNameProp)
                            .align(AlignX.FILL)
                }.visible(constantConnection == null)
                row(YCTerraformBundle.title("provider.cloud")) {
                    // The initial selection takes a constant cloud_id from the configuration
                    // first, then the saved constant value; the folder row below uses the same
                    // order.
                    ycCloudComboBox(project)
                            .bindConnection(connectionProp)
                            .bindSelected(cloudProp)
                            .selectCloud(constantProperties["cloud_id"] ?: currentValues["cloud_id"]?.constValue)
                            .align(AlignX.FILL)
                }
                row(YCTerraformBundle.title("provider.folder")) {
                    ycFolderComboBox(project)
                            .bindConnection(connectionProp)
                            .bindCloud(cloudProp)
                            .bindSelected(folderProp)
                            .selectFolder(constantProperties["folder_id"] ?: currentValues["folder_id"]?.constValue)
                            .align(AlignX.FILL)
                            .applyToComponent {
                                // The folder box enters its loading state right away if a
                                // connection already exists, and again after each change to a
                                // non-null connection.
                                if (connectionProp.get() != null) {
                                    enableLoadingState()
                                }
                                connectionProp.afterChange {
                                    if (it != null) {
                                        enableLoadingState()
                                    }
                                }
                            }
                }
            }
        }

        /**
         * Properties come in a fixed order. The token and key file properties appear only when no
         * constant connection exists, and the key file is null unless the connection is a
         * StoredYCConnection. cloud_id and folder_id are always present, with "" when nothing is
         * selected.
         */
        override fun getProperties(): List<TerraformProviderProperty> = buildList {
            if (constantConnection == null) {
                add(TerraformProviderProperty.dynamic("token", mapOf("YC_CONNECTION_ID" to connectionNameProp.get())))
                add(TerraformProviderProperty.const("service_account_key_file", (connectionProp.get() as? StoredYCConnection)?.config?.serviceAccountKeyFile))
            }
            add(TerraformProviderProperty.const("cloud_id", cloudId))
            add(TerraformProviderProperty.const("folder_id", folderId))
        }

        /**
         * Each call adds new listeners and removes none. A change to a null connection reports
         * nothing.
         */
        override fun onPropertyChanged(handler: (TerraformProviderProperty) -> Unit) {
            connectionProp.afterChange {
                if (it != null) {
                    handler(TerraformProviderProperty.dynamic("token", mapOf("YC_CONNECTION_ID" to connectionNameProp.get())))
                    handler(TerraformProviderProperty.const("service_account_key_file", (connectionProp.get() as? StoredYCConnection)?.config?.serviceAccountKeyFile))
                }
            }
            // The cloud and folder listeners report on every change, including a change to null,
            // which is reported as "".
            cloudProp.afterChange { handler(TerraformProviderProperty.const("cloud_id", cloudId)) }
            folderProp.afterChange { handler(TerraformProviderProperty.const("folder_id", folderId)) }
        }
    }
}
