/*
 * Builds the settings section for adding a phpMyAdmin service to a compose file and turns the
 * user's entries into that service's model. A combo box lists existing MySQL and MariaDB services,
 * and choosing one fills graph properties for host, port, user and password from the parsed
 * compose service. The combo box editor has an inline add button that opens a popup of the two
 * database image supports; choosing one adds a new container to the compose file, then selects it
 * and reads its fields. On apply, updateModel copies the properties into PMA_* environment
 * variables and, when persistence is on, adds a session volume.
 */
package com.telsaria.ampintellij.docker.container.impl.tool

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeType
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.DockerServiceConfigurationDialog
import com.telsaria.ampintellij.docker.container.impl.datastore.DataSourceAwareDockerImageSupport
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.util.Utils
import com.intellij.icons.AllIcons
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.util.bind
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.UiUtils
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.popup.list.ListPopupImpl
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.EmptyIcon
import java.awt.Point
import javax.swing.Icon
import javax.swing.plaf.basic.BasicComboBoxEditor

class PhpMyAdminDockerConfigurationDialog(
    imageSupport: PhpMyAdminDockerImageSupport,
    composeFile: ComposeFile
) : DockerServiceConfigurationDialog<PhpMyAdminDockerImageSupport>(imageSupport, composeFile) {
    /**
     * Bound to the combo box and holds only the selected service name; the four connection
     * properties below are filled from that service, not from this value.
     */
    private val databaseSelectionProperty: GraphProperty<String> = graph.property("")
    private var hostProperty: GraphProperty<String> = graph.property("")
    private var portProperty: GraphProperty<String> = graph.property("")
    private var userProperty: GraphProperty<String> = graph.property("")
    private var passwordProperty: GraphProperty<String> = graph.property("")
    private val persistData: GraphProperty<Boolean> = graph.property(true)
    /**
     * Both the existing-service lookup and the add popup use this list; entries may be null
     * because imageSupport() returns a nullable value.
     */
    private val imageSupports: List<DataSourceAwareDockerImageSupport<*>?> = listOf(
        PhpMyAdminImage.Database.MYSQL.imageSupport(),
        PhpMyAdminImage.Database.MARIADB.imageSupport()
    )

    /**
     * Lays out three rows: service picker, host and port, then user and password, followed by the
     * persist toggle. Every text field may stay empty, which shows the "<None>" placeholder, but
     * any value containing a space is rejected when the dialog is applied.
     */
    override fun createCenterFields(panel: Panel) {
        panel.group(DockerBundle.message("docker.container.tool.phpmyadmin.settings")) {
            panel {
                row(DockerBundle.title("docker.container.database.service")) {
                    cell(databaseSelect()).align(AlignX.FILL)
                }
                row {
                    label(DockerBundle.title("docker.container.security.keycloak.database.host"))
                    textField()
                        .bindText(hostProperty)
                        .align(AlignX.FILL)
                        .resizableColumn()
                        .columns(20)
                        .applyToComponent {
                            this.emptyText.text = "<None>"
                        }
                        .validationOnApply {
                            // Checked only on apply, so "db host" fails with a message naming the
                            // field, while "" and "db" pass.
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
                        .bindText(portProperty)
                        .align(AlignX.FILL)
                        .resizableColumn()
                        .columns(20)
                        .applyToComponent {
                            this.emptyText.text = "<None>"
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
                    label(DockerBundle.title("docker.container.datasource.user"))
                    textField()
                        .bindText(userProperty)
                        .align(AlignX.FILL)
                        .resizableColumn()
                        .columns(20)
                        .applyToComponent {
                            this.emptyText.text = "<None>"
                        }
                        .validationOnApply {
                            if (it.text.contains(" ")) {
                                error(
                                    DockerBundle.message("docker.container.datasource.user.error.space")
                                )
                            } else {
                                null
                            }
                        }
                    label(DockerBundle.title("docker.container.datasource.password"))
                    textField()
                        .bindText(passwordProperty)
                        .align(AlignX.FILL)
                        .resizableColumn()
                        .columns(20)
                        .applyToComponent {
                            this.emptyText.text = "<None>"
                        }
                        .validationOnApply {
                            if (it.text.contains(" ")) {
                                error(
                                    DockerBundle.message("docker.container.datasource.password.error.space")
                                )
                            } else {
                                null
                            }
                        }
                }
            }
            // Added outside the inner panel and bound to persistData, which starts as true.
            this.persistDataInput(persistData)
        }
    }

    /**
     * Reads the current property values as typed, so empty fields become empty environment values
     * rather than being left out.
     */
    override fun updateModel(name: String, model: ComposeServiceModel.Mutable) {
        if (persistData.get()) {
            // The volume name comes from the service name, so a service named "pma" gets volume
            // "pma_data" mounted at /sessions.
            model.volumes.add(ServiceVolumeModel.Mutable(ServiceVolumeType.VOLUME, "${name}_data", "/sessions"))
        }
        // Assigns a new map, so any environment entries already on the model are replaced rather
        // than merged.
        model.envs =
            mutableMapOf(
                "PMA_ARBITRARY" to "1",
                "PMA_HOST" to hostProperty.get(),
                "PMA_PORT" to portProperty.get(),
                "PMA_USER" to userProperty.get(),
                "PMA_PASSWORD" to passwordProperty.get(),
            )
    }

    private fun databaseSelect(): ComboBox<String> {
        // The listener is attached only after the box is built, so it does not see the initial
        // selection of the first entry; that entry's fields are filled here instead. With no
        // database services the fields stay empty.
        val dataBases = Utils.getSortedListOfDbServices(composeFile, imageSupports).toTypedArray()
        if (dataBases.isNotEmpty()) {
            fillDatabaseFields(dataBases[0])
        }
        val box = ComboBox(dataBases)
        box.bind(databaseSelectionProperty)
        box.addItemListener {
            // Reads the current selection from the box instead of the event's item, so a deselect
            // event also refills the fields from whatever is selected now.
            if (it.itemSelectable.selectedObjects.isNotEmpty()) {
                val item = it.itemSelectable.selectedObjects[0]
                // A null or blank selection leaves the connection fields as they are, but the
                // depends-on handling still runs with the selection and the event's item.
                if (item != null && item != "") {
                    fillDatabaseFields(item.toString())
                }
                Utils.dependsOnHandle(myDependsOnProp, item!!, it.item.toString())
            }
        }
        // Editable mode is needed for the custom editor below, with its inline add button, to be
        // shown.
        box.isEditable = true
        // Editor with an inline button that lets the user add a new database service
        box.editor = object : BasicComboBoxEditor() {
            override fun createEditorComponent(): ExtendableTextField {
                val field = ExtendableTextField()
                UiUtils.addExtension(
                    field,
                    AllIcons.General.InlineAdd,
                    AllIcons.General.InlineAddHover,
                    DockerBundle.message("docker.container.database.new")
                ) {
                    // Sums the widths of all extensions so the popup opens under the button area;
                    // for a field 300 wide with 24 of extensions, it appears at x=276, just below
                    // the field.
                    val extensionsWidth = field.extensions.fold(0) { acc, extension ->
                        acc + extension.preferredSpace
                    }
                    // The callback ignores a null choice; otherwise it adds a container of the
                    // chosen image support's class to the compose file.
                    val menu = DatabaseSelectPopUp(composeFile, imageSupports) {
                        if (it != null) {
                            @Suppress("UNCHECKED_CAST")
                            DockerImageSupport.addContainerToComposeFile(
                                it.javaClass as Class<Nothing>,
                                composeFile
                            ) {
                                // Here the lambda parameter is the new service name; it is added
                                // to the list and put into the editor, and its connection fields
                                // are read only when it is not null.
                                box.addItem(it)
                                super.setItem(it)
                                if (it != null) {
                                    fillDatabaseFields(it)
                                }
                            }
                        }
                    }
                    menu.show(RelativePoint(field, Point(field.size.width - extensionsWidth, field.size.height)))
                }
                // Drops the text field's own border so only the combo box frame is drawn around
                // it.
                field.border = null
                return field
            }
        }
        return box
    }

    /**
     * A list popup for the compose file's project, with one row per database image support;
     * choosing a row passes that support to create.
     */
    class DatabaseSelectPopUp(
        composeFile: ComposeFile,
        imageSupports: List<DataSourceAwareDockerImageSupport<*>?>,
        create: (DataSourceAwareDockerImageSupport<*>?) -> Unit
    ) : ListPopupImpl(
        composeFile.project,
        ItemsPopupStep(
            imageSupports,
            create
        )
    ) {
        private class ItemsPopupStep(
            imageSupports: List<DataSourceAwareDockerImageSupport<*>?>,
            val create: (DataSourceAwareDockerImageSupport<*>?) -> Unit
        ) :
            BaseListPopupStep<DataSourceAwareDockerImageSupport<*>>(
                DockerBundle.message("docker.container.database.new.select"),
                imageSupports
            ) {

            override fun onChosen(
                selectedValue: DataSourceAwareDockerImageSupport<*>?,
                finalChoice: Boolean
            ): PopupStep<*>? {
                create(selectedValue)
                // Returning FINAL_CHOICE closes the popup after the callback instead of opening a
                // nested step.
                return FINAL_CHOICE
            }

            override fun getIconFor(value: DataSourceAwareDockerImageSupport<*>?): Icon {
                // A null support or one without an icon gets a scaled 12-pixel empty icon, so text
                // in every row still lines up.
                return value?.info?.icon ?: JBUIScale.scaleIcon(EmptyIcon.create(12))
            }

            override fun getTextFor(value: DataSourceAwareDockerImageSupport<*>?): String {
                // A null support or one without info shows as an empty row label.
                return value?.info?.name ?: ""
            }
        }
    }

    /**
     * Tries MySQL first and then MariaDB, and uses the first image support that matches the named
     * service. A service matching neither, or one that cannot be parsed, leaves all four fields
     * unchanged. Otherwise each missing value overwrites its field with an empty string, so no
     * value from the previous selection remains.
     */
    private fun fillDatabaseFields(serviceName: String) {
        var imageSupport: DataSourceAwareDockerImageSupport<*>
        if (PhpMyAdminImage.Database.MYSQL.imageSupport()?.let { isServiceThis(serviceName, it) } == true) {
            imageSupport = PhpMyAdminImage.Database.MYSQL.imageSupport()!!
        } else {
            if (PhpMyAdminImage.Database.MARIADB.imageSupport()?.let { isServiceThis(serviceName, it) } == true) {
                imageSupport = PhpMyAdminImage.Database.MARIADB.imageSupport()!!
            } else {
                return
            }
        }
        val model = Utils.parseDatabaseService(composeFile, serviceName, imageSupport) ?: return
        hostProperty.set(model.host ?: "")
        portProperty.set(model.port ?: "")
        userProperty.set(model.user ?: "")
        passwordProperty.set(model.password ?: "")
    }

    /**
     * A service absent from the merged services never matches. A present service matches if any of
     * three tests passes: the support matches the compose service, any alias contains the service
     * name, or any of the support's image names contains the service's image. For example, with an
     * image name "mariadb" and a service image "mariadb", the third test passes even when the
     * first two fail.
     */
    private fun isServiceThis(serviceName: String, imageSupport: DataSourceAwareDockerImageSupport<*>): Boolean {
        val service = composeFile.mergedServices[serviceName] ?: return false
        if (!imageSupport.matchesComposeService(service) &&
            !imageSupport.info.aliases.any { it.contains(serviceName) } &&
            !imageSupport.imageNames.any { name -> service.composeService.image?.let { name.contains(it) } == true }
        ) {
            return false
        }
        return true
    }
}
