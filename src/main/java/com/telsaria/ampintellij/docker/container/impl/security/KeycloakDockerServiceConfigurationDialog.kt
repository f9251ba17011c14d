/*
 * Collects Keycloak settings (admin credentials, HTTP port and database storage) in a dialog and
 * writes them into a compose service model as environment variables, a command and an optional
 * data volume. Each input is bound to a GraphProperty. The `init` listeners keep dependent values
 * in step: an image change resets the port and the storage choices, a port change updates the
 * published port, and a storage change refills the database fields. `updateModel` reads the final
 * property values and switches between two sets of environment names, depending on whether the
 * selected image is legacy. The listeners dereference combo boxes assigned in
 * `createCenterFields`, so that method must run before any of those properties change.
 */
package com.telsaria.ampintellij.docker.container.impl.security

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeType
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.DockerServiceConfigurationDialog
import com.telsaria.ampintellij.docker.container.util.PortPublisher
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.util.Utils
import com.telsaria.ampintellij.docker.util.ui.databaseServiceComboBox
import com.telsaria.ampintellij.docker.util.ui.visibleIf
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.util.text.nullize

/**
 * Specialises the generic service dialog for the Keycloak image support. It relies on the
 * inherited `graph`, `myImageProp`, `myPortsProp`, `myDependsOnProp` and
 * `myEnableHealthCheckProp`.
 */
class KeycloakDockerServiceConfigurationDialog(
    imageSupport: KeycloakDockerImageSupport,
    composeFile: ComposeFile
) : DockerServiceConfigurationDialog<KeycloakDockerImageSupport>(
    imageSupport, composeFile

) {
    /**
     * Defaults to "admin". `updateModel` also falls back to "admin" when this value is blank.
     */
    private val userProp: GraphProperty<String> = graph.property("admin")
    private val passProp: GraphProperty<String> = graph.property("admin")
    /**
     * Starts as IN_MEMORY, which keeps the external database panel hidden until another storage
     * type is picked.
     */
    private val dbTypeProp: GraphProperty<KeycloakImage.Database> =
        graph.property(KeycloakImage.Database.IN_MEMORY)
    /**
     * Holds the name of the compose service chosen as the database. `fillDatabaseFields` reads it
     * whenever the storage type changes.
     */
    private val dbServiceProp: GraphProperty<String> = graph.property("")
    private val dbHostProp: GraphProperty<String> = graph.property("")
    private val dbPortProp: GraphProperty<String> = graph.property("")
    private val dbNameProp: GraphProperty<String> = graph.property("")
    private val dbUserProp: GraphProperty<String> = graph.property("")
    private val dbPassProp: GraphProperty<String> = graph.property("")
    /**
     * Kept as text so it can bind to the field. The `init` listener turns it into an entry in the
     * published ports map.
     */
    private val httpPortProp: GraphProperty<String> = graph.property("9080")

    /**
     * Assigned only inside `createCenterFields`. The storage combo's change handler reads it, so
     * it must exist before that handler fires.
     */
    private lateinit var serviceDbSelectField: Cell<out ComboBox<String>>
    /**
     * Also assigned in `createCenterFields`. The image listener rebuilds its items, so an image
     * change before the panel is built would hit an uninitialised lateinit.
     */
    private lateinit var storageTypeField: Cell<out ComboBox<KeycloakImage.Database>>

    override fun createCenterFields(panel: Panel) {
        panel.group(DockerBundle.message("docker.container.security.keycloak.settings")) {
            row {
                label(DockerBundle.title("docker.container.datasource.user.admin"))
                textField()
                    .bindText(userProp)
                    .align(AlignX.FILL)
                    .resizableColumn()
                    .columns(20)
                    .applyToComponent {
                        emptyText.text = "<None>"
                    }
                    .validationOnApply {
                        // Blank is checked before spaces, so an empty field reports the "empty"
                        // message rather than the "space" one.
                        if (it.text.isBlank()) {
                            error(DockerBundle.message("docker.container.datasource.user.error.empty"))
                        } else if (it.text.contains(" ")) {
                            error(DockerBundle.message("docker.container.datasource.user.error.space"))
                        } else {
                            null
                        }
                    }
                label(DockerBundle.title("docker.container.datasource.password.admin"))
                textField()
                    .bindText(passProp)
                    .align(AlignX.FILL)
                    .resizableColumn()
                    .columns(20)
                    .applyToComponent {
                        emptyText.text = "<None>"
                    }
                    .validationOnApply {
                        // Same rules as the admin user: the value is required and must not contain
                        // spaces.
                        if (it.text.isBlank()) {
                            error(DockerBundle.message("docker.container.datasource.password.error.empty"))
                        } else if (it.text.contains(" ")) {
                            error(DockerBundle.message("docker.container.datasource.password.error.space"))
                        } else {
                            null
                        }
                    }
            }
            // The row is hidden for legacy images, matching `updateModel`, which emits
            // KC_HTTP_PORT only for non-legacy images.
            row {
                label(DockerBundle.title("docker.container.security.keycloak.http.port"))
                intTextField()
                    .bindText(httpPortProp)
                    .align(AlignX.FILL)
                    .resizableColumn()
                    .columns(20)
                    .applyToComponent {
                        // The hint shows 8080 because a blank or non-numeric entry is mapped to
                        // 8080 by the port listener.
                        emptyText.text = "8080"
                    }
            }.visibleIf(myImageProp.transform { !KeycloakImageUtils.isLegacyKeycloakImage(it) })

            row(DockerBundle.title("docker.container.security.keycloak.database.type")) {
                storageTypeField = comboBox(
                    KeycloakImage.Database.values().toList(),
                    DatabaseTypeRenderer()
                ).align(AlignX.FILL).bindItem(dbTypeProp).onChanged {
                    // Saves the current choice before the list is rebuilt, since `removeAllItems`
                    // clears the selection.
                    val buffSelected = serviceDbSelectField.component.selectedItem
                    serviceDbSelectField.component.removeAllItems()
                    // Refills the services with those matching the image support of the newly
                    // selected storage type, in the order returned by `getSortedListOfDbServices`.
                    Utils.getSortedListOfDbServices(composeFile, it.item?.imageSupport()).forEach { item ->
                        serviceDbSelectField.component.addItem(item)
                    }
                    serviceDbSelectField.component.selectedItem = buffSelected
                }
            }
            // Groups the service picker and connection fields. The group is shown only when the
            // storage type is neither IN_FILE nor IN_MEMORY, and the dialog size is updated
            // whenever that visibility changes.
            panel {
                // The service list follows the storage type through the transformed property.
                // Picking a service invokes `fillDatabaseFields` so the connection rows are filled
                // from that service.
                serviceDbSelectField = databaseServiceComboBox(
                    this@KeycloakDockerServiceConfigurationDialog.composeFile,
                    dbServiceProp,
                    dbTypeProp.transform { it.imageSupport() },
                    myDependsOnProp,
                    "kc",
                    fillDatabaseFields = {
                        fillDatabaseFields(it)
                    })

                row {
                    label(DockerBundle.title("docker.container.security.keycloak.database.host"))
                    textField()
                        .bindText(dbHostProp)
                        .align(AlignX.FILL)
                        .resizableColumn()
                        .columns(20)
                        .applyToComponent {
                            emptyText.text = "<None>"
                        }
                        .validationOnApply {
                            // Host and port may be empty. Only embedded spaces are rejected.
                            if (it.text.contains(" ")) {
                                error(
                                    DockerBundle.message(
                                        "docker.container.field.error.space",
                                        DockerBundle.message("docker.container.security.keycloak.database.host")
                                    )
                                )
                            } else {
                                null
                            }
                        }
                    label(DockerBundle.title("docker.container.security.keycloak.database.port"))
                    textField()
                        .bindText(dbPortProp)
                        .align(AlignX.FILL)
                        .resizableColumn()
                        .columns(20)
                        .applyToComponent {
                            emptyText.text = "<None>"
                        }
                        .validationOnApply {
                            if (it.text.contains(" ")) {
                                error(
                                    DockerBundle.message(
                                        "docker.container.field.error.space",
                                        DockerBundle.message("docker.container.security.keycloak.database.port")
                                    )
                                )
                            } else {
                                null
                            }
                        }
                }
                row {
                    label(DockerBundle.title("docker.container.datasource.name"))
                    textField()
                        .bindText(dbNameProp)
                        .align(AlignX.FILL)
                        .resizableColumn()
                        .columns(20)
                        .applyToComponent {
                            emptyText.text = "<None>"
                        }.validationOnApply {
                            if (it.text.contains(" ")) {
                                error(
                                    DockerBundle.message(
                                        "docker.container.field.error.space",
                                        DockerBundle.message("docker.container.datasource.name")
                                    )
                                )
                            } else {
                                null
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
                        .applyToComponent {
                            emptyText.text = "<None>"
                        }.validationOnApply {
                            // Unlike the admin user, the database user may be left empty; only
                            // spaces are refused.
                            if (it.text.contains(" ")) {
                                error(DockerBundle.message("docker.container.datasource.user.error.space"))
                            } else {
                                null
                            }
                        }
                    label(DockerBundle.title("docker.container.datasource.password"))
                    textField()
                        .bindText(dbPassProp)
                        .align(AlignX.FILL)
                        .resizableColumn()
                        .columns(20)
                        .applyToComponent {
                            emptyText.text = "<None>"
                        }.validationOnApply {
                            if (it.text.contains(" ")) {
                                error(DockerBundle.message("docker.container.datasource.password.error.space"))
                            } else {
                                null
                            }
                        }
                }
            }.visibleIf(dbTypeProp.transform {
                it != KeycloakImage.Database.IN_FILE &&
                        it != KeycloakImage.Database.IN_MEMORY
            }) { updateSizeDialog() }
        }
    }

    init {
        // Non-numeric or blank text falls back to 8080. For example, "abc" publishes container
        // port 8080 on whatever host port `computePublishPort(8080, composeFile)` returns.
        httpPortProp.afterChange {
            val port = it.toIntOrNull() ?: 8080
            myPortsProp.set(mapOf(port to PortPublisher.computePublishPort(port, composeFile)))
        }

        myImageProp.afterChange {
            // Legacy images are pinned to 8080. Other images get the first free port at or above
            // 9080, which in turn triggers the port listener above.
            httpPortProp.set(if (KeycloakImageUtils.isLegacyKeycloakImage(it)) "8080" else computePort().toString())
            storageTypeField.component.removeAllItems()
            // Rebuilds the storage combo so its choices match the selected image.
            val isLegacy = KeycloakImageUtils.isLegacyKeycloakImage(it)
            // Legacy images offer no file storage
            KeycloakImage.Database.values().filter {
                !(isLegacy && it == KeycloakImage.Database.IN_FILE)
            }.forEach { storageTypeField.component.addItem(it) }
        }

        // Re-reads the selected service with the new type's image support, so the connection
        // fields reflect the new database kind.
        dbTypeProp.afterChange {
            fillDatabaseFields(dbServiceProp.get())
        }
    }

    /**
     * Scans upward from 9080 one port at a time. For example, if 9080 and 9081 are occupied in the
     * compose file, the result is 9082.
     */
    private fun computePort(): Int {
        var port = 9080
        while (PortPublisher.isPortOccupied(composeFile, port)) {
            port++
        }
        return port
    }

    override fun updateModel(name: String, model: ComposeServiceModel.Mutable) {
        val isLegacy = KeycloakImageUtils.isLegacyKeycloakImage(myImageProp.get())
        // Only non-legacy file storage needs persistence: a named volume "<service>_data" is
        // mounted at /opt/keycloak/data/. For a service named "auth", the volume is "auth_data".
        if (!isLegacy && dbTypeProp.get() == KeycloakImage.Database.IN_FILE) {
            model.volumes.add(ServiceVolumeModel.Mutable(ServiceVolumeType.VOLUME, "${name}_data", "/opt/keycloak/data/"))
        }

        // Assembles the pairs lazily and then collects them into a mutable map. This replaces any
        // previously set environment variables.
        model.envs = sequence {
            if (!httpPortProp.get().isBlank() && !isLegacy) {
                yield("KC_HTTP_PORT" to httpPortProp.get())
            }

            // `nullize(true)` treats whitespace-only input as null, so "   " becomes "admin".
            val user = userProp.get().nullize(true) ?: "admin"
            val pass = passProp.get().nullize(true) ?: "admin"

            // Newer images use the KEYCLOAK_ADMIN names, while legacy ones use KEYCLOAK_USER and
            // KEYCLOAK_PASSWORD.
            if (!isLegacy) {
                yield("KEYCLOAK_ADMIN" to user)
                yield("KEYCLOAK_ADMIN_PASSWORD" to pass)
            } else {
                yield("KEYCLOAK_USER" to user)
                yield("KEYCLOAK_PASSWORD" to pass)
            }

            if (!isLegacy) {
                // Non-legacy case: IN_FILE emits no KC_DB, IN_MEMORY emits KC_DB alone, and any
                // other type also emits the five connection variables.
                if (dbTypeProp.get() != KeycloakImage.Database.IN_FILE) {
                    yield("KC_DB" to dbTypeProp.get().value)
                    if (dbTypeProp.get() != KeycloakImage.Database.IN_MEMORY) {
                        yield("KC_DB_URL_HOST" to dbHostProp.get())
                        yield("KC_DB_URL_PORT" to dbPortProp.get())
                        yield("KC_DB_URL_DATABASE" to dbNameProp.get())
                        yield("KC_DB_USERNAME" to dbUserProp.get())
                        yield("KC_DB_PASSWORD" to dbPassProp.get())
                    }
                }
            } else {
                // Legacy case: IN_MEMORY is expressed as vendor "h2" with no connection settings.
                // Every other type sends its own value plus host, port, name and credentials.
                if (dbTypeProp.get() == KeycloakImage.Database.IN_MEMORY) {
                    yield("DB_VENDOR" to "h2")
                } else {
                    yield("DB_VENDOR" to dbTypeProp.get().value)
                    yield("DB_ADDR" to dbHostProp.get())
                    yield("DB_PORT" to dbPortProp.get())
                    yield("DB_DATABASE" to dbNameProp.get())
                    yield("DB_USER" to dbUserProp.get())
                    yield("DB_PASSWORD" to dbPassProp.get())
                }
            }
        }.toMap().toMutableMap()

        if (!isLegacy) {
            // Non-legacy images are started in development mode through the `start-dev` command.
            model.command = mutableListOf("start-dev")
        }

        // Applied after the env map is built, so it adds to the existing entries. The value is
        // stored wrapped in double quotes, i.e. "\"true\"".
        if (myEnableHealthCheckProp.get() && !isLegacy) {
            model.envs.putAll(sequence {
                yield("KC_HEALTH_ENABLED" to StringUtil.wrapWithDoubleQuote("true"))
            }.toMap())
        }
    }

    /**
     * Returns without touching the fields when the storage type has no image support or the
     * service cannot be parsed as that kind of database. Otherwise every field is overwritten,
     * with missing parts becoming empty strings.
     */
    private fun fillDatabaseFields(serviceName: String) {
        val support = dbTypeProp.get().imageSupport() ?: return
        val model = Utils.parseDatabaseService(composeFile, serviceName, support) ?: return
        dbHostProp.set(model.host ?: "")
        dbPortProp.set(model.port ?: "")
        dbNameProp.set(model.dbName ?: "")
        dbUserProp.set(model.user ?: "")
        dbPassProp.set(model.password ?: "")
    }
}
