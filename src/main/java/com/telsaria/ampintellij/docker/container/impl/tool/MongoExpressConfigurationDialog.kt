/*
 * Collects basic-auth credentials for a mongo-express web UI plus the connection details of a
 * MongoDB service, and writes them into a compose service model as environment variables. Every
 * value sits in an observable property from the inherited graph, and the text fields are bound to
 * those properties. Picking a database service in the combo box, or calling setDbService, copies
 * host, port, user and password from a DataSourceModel into the fields. On apply, updateModel
 * emits either one connection URL or separate server, port and admin variables, depending on the
 * image version.
 */
package com.telsaria.ampintellij.docker.container.impl.tool

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.DockerServiceConfigurationDialog
import com.telsaria.ampintellij.docker.container.impl.datastore.DataSourceAwareDockerImageSupport
import com.telsaria.ampintellij.docker.container.impl.datastore.DataSourceModel
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.util.Utils
import com.telsaria.ampintellij.docker.util.ui.databaseServiceComboBox
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import kotlin.sequences.sequence

class MongoExpressConfigurationDialog(imageSupport: MongoExpressDockerImageSupport, composeFile: ComposeFile) :
        DockerServiceConfigurationDialog<MongoExpressDockerImageSupport>(imageSupport, composeFile) {

    /**
     * The UI credentials start as "root" so both fields already pass the non-blank check when the
     * dialog opens.
     */
    private var uiUserProp = graph.property("root")
    private var uiPassProp = graph.property("root")
    /**
     * Holds the value selected in the database service combo box; it starts empty, so no service
     * is preselected.
     */
    private val dbServiceProp = graph.property("")
    private var dbHostProp = graph.property("")
    private var dbPortProp = graph.property("")
    private var dbUserProp = graph.property("")
    private var dbPassProp = graph.property("")

    /**
     * A null model changes nothing. Otherwise the model's host becomes the combo box value and all
     * four connection fields are overwritten from the model.
     */
    fun setDbService(dbServiceModel: DataSourceModel?) {
        dbServiceModel?.run {
            dbServiceProp.set(host ?: "")
            updateMongoConnectionFields(this)
        }
    }

    override fun createCenterFields(panel: Panel) {
        panel.group(DockerBundle.message("docker.container.tool.mongoexpress.settings.auth")) {
            row {
                label(DockerBundle.title("docker.container.datasource.user"))
                textField()
                        .bindText(uiUserProp)
                        .align(AlignX.FILL)
                        .resizableColumn()
                        .columns(20)
                        .applyToComponent { emptyText.text = "<None>" }
                        .validationOnApply {
                            // Blank is tested before spaces, so an empty or whitespace-only entry
                            // reports the empty-field error rather than the space error.
                            when {
                                it.text.isBlank() -> error(DockerBundle.message("docker.container.field.error.empty", DockerBundle.message("docker.container.datasource.user")))
                                it.text.contains(" ") -> error(DockerBundle.message("docker.container.field.error.space", DockerBundle.message("docker.container.datasource.user")))
                                else -> null
                            }
                        }
                label(DockerBundle.title("docker.container.datasource.password"))
                textField()
                        .bindText(uiPassProp)
                        .align(AlignX.FILL)
                        .resizableColumn()
                        .columns(20)
                        .applyToComponent { emptyText.text = "<None>" }
                        .validationOnApply {
                            when {
                                it.text.isBlank() -> error(DockerBundle.message("docker.container.field.error.empty", DockerBundle.message("docker.container.datasource.password")))
                                it.text.contains(" ") -> error(DockerBundle.message("docker.container.field.error.space", DockerBundle.message("docker.container.datasource.password")))
                                else -> null
                            }
                        }
            }
        }
        panel.group(DockerBundle.message("docker.container.tool.mongoexpress.settings.connection")) {
            // The mongo image support is wrapped in a property and may be null. Choosing a service
            // passes its name to fillDatabaseFields, which replaces whatever the user typed in the
            // fields below.
            databaseServiceComboBox(composeFile, dbServiceProp, graph.property(getMongoImageSupport()), myDependsOnProp) { fillDatabaseFields(it) }
            row {
                label(DockerBundle.title("docker.container.security.keycloak.database.host"))
                textField()
                        .bindText(dbHostProp)
                        .align(AlignX.FILL)
                        .resizableColumn()
                        .columns(20)
                        .applyToComponent { emptyText.text = "mongo" }
                        .validationOnApply {
                            // Host and port are only checked for spaces, so either may be left
                            // blank. The "mongo" and "27017" shown in these fields are placeholder
                            // hints only, not values that get stored.
                            when {
                                it.text.contains(" ") -> error(DockerBundle.message("docker.container.field.error.space", DockerBundle.message("docker.container.security.keycloak.database.host")))
                                else -> null
                            }
                        }
                label(DockerBundle.title("docker.container.security.keycloak.database.port"))
                textField()
                        .bindText(dbPortProp)
                        .align(AlignX.FILL)
                        .resizableColumn()
                        .columns(20)
                        .applyToComponent { emptyText.text = "27017" }
                        .validationOnApply {
                            when {
                                it.text.contains(" ") -> error(DockerBundle.message("docker.container.field.error.space", DockerBundle.message("docker.container.security.keycloak.database.port")))
                                else -> null
                            }
                        }
            }
            row {
                label(DockerBundle.title("docker.container.datasource.user"))
                textField()
                        .bindText(dbUserProp)
                        .align(AlignX.FILL)
                        .resizableColumn()
                        .columns(20)
                        .applyToComponent { emptyText.text = "<None>" }
                        .validationOnApply {
                            when {
                                // Unlike host and port, the database user and password must be
                                // non-blank before the dialog can be applied.
                                it.text.isBlank() -> error(DockerBundle.message("docker.container.field.error.empty", DockerBundle.message("docker.container.datasource.user")))
                                it.text.contains(" ") -> error(DockerBundle.message("docker.container.field.error.space", DockerBundle.message("docker.container.datasource.user")))
                                else -> null
                            }
                        }
                label(DockerBundle.title("docker.container.datasource.password"))
                textField()
                        .bindText(dbPassProp)
                        .align(AlignX.FILL)
                        .resizableColumn()
                        .columns(20)
                        .applyToComponent { emptyText.text = "<None>" }
                        .validationOnApply {
                            when {
                                it.text.isBlank() -> error(DockerBundle.message("docker.container.field.error.empty", DockerBundle.message("docker.container.datasource.password")))
                                it.text.contains(" ") -> error(DockerBundle.message("docker.container.field.error.space", DockerBundle.message("docker.container.datasource.password")))
                                else -> null
                            }
                        }
            }
        }
    }

    override fun updateModel(name: String, model: ComposeServiceModel.Mutable) {
        // Assigning a fresh map replaces any environment entries the model already had. toMap
        // keeps the order in which the pairs are yielded.
        model.envs = sequence<Pair<String, String>> {
            yield("ME_CONFIG_BASICAUTH_USERNAME" to uiUserProp.get())
            yield("ME_CONFIG_BASICAUTH_PASSWORD" to uiPassProp.get())
            if (isNewVersion(model.image)) {
                // The credential prefix is added only when both user and password are non-blank.
                // If either one is blank, the URL carries no credentials at all.
                val userPassModel = if (dbUserProp.get().isNotBlank() && dbPassProp.get().isNotBlank()) {
                    "${dbUserProp.get()}:${dbPassProp.get()}@"
                } else {
                    ""
                }
                val model = "mongodb://${userPassModel}${dbHostProp.get()}:${dbPortProp.get().ifBlank { "27017" }}/"
                yield("ME_CONFIG_MONGODB_URL" to model)
            } else {
                // Older images get four separate variables holding the raw field values, so a
                // blank port is written as an empty string here instead of falling back to 27017.
                yield("ME_CONFIG_MONGODB_SERVER" to dbHostProp.get())
                yield("ME_CONFIG_MONGODB_PORT" to dbPortProp.get())
                yield("ME_CONFIG_MONGODB_ADMINUSERNAME" to dbUserProp.get())
                yield("ME_CONFIG_MONGODB_ADMINPASSWORD" to dbPassProp.get())
            }
        }.toMap().toMutableMap()
    }

    /**
     * A null image counts as new. Otherwise the image is new if its name contains "latest"
     * anywhere, or if the extracted version is at least 1.0. For example, an image whose extracted
     * version is 0.54 takes the legacy branch, and so does one with no extractable version and no
     * "latest".
     */
    private fun isNewVersion(image: String?): Boolean {
        if (image == null) {
            return true
        }
        val version = Utils.extractVersion(image)
        return image.contains("latest") || (version != null && version >= 1.0)
    }

    /**
     * Returns silently, leaving the fields untouched, when no mongo image support is registered or
     * the named service cannot be parsed.
     */
    private fun fillDatabaseFields(serviceName: String) {
        val imageSupport = getMongoImageSupport() ?: return
        val model = Utils.parseDatabaseService(composeFile, serviceName, imageSupport) ?: return
        updateMongoConnectionFields(model)
    }

    /**
     * Null parts of the model become empty strings, so any earlier value in that field is cleared
     * rather than kept.
     */
    private fun updateMongoConnectionFields(model: DataSourceModel) {
        dbHostProp.set(model.host ?: "")
        dbPortProp.set(model.port ?: "")
        dbUserProp.set(model.user ?: "")
        dbPassProp.set(model.password ?: "")
    }

    /**
     * Looks up the support registered under the key "mongo". The safe cast yields null when that
     * support is missing or is not data-source aware.
     */
    private fun getMongoImageSupport() = DockerImageSupport.withKey("mongo") as? DataSourceAwareDockerImageSupport<*>
}
