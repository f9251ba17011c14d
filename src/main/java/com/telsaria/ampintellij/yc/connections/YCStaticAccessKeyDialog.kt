/*
 * A dialog that gathers a static access key in one of two modes: typing the ID and secret of an
 * existing key, or choosing a connection, cloud, folder and service account for a new one. All
 * state lives in properties of one PropertyGraph. The mode in existingKeyProp decides which group
 * of rows is shown and which validation rules can fail. The selected connection name feeds
 * connectionProp, and each combo box below it narrows the next: cloud, then folder, then service
 * account. Callers read the outcome through the read-only getters.
 */
package com.telsaria.ampintellij.yc.connections

import com.telsaria.ampdepl.ui.bindValue
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.yc.YCBundle
import com.telsaria.ampintellij.yc.client.YCCloud
import com.telsaria.ampintellij.yc.client.YCFolder
import com.telsaria.ampintellij.yc.client.YCServiceAccount
import com.telsaria.ampintellij.yc.ui.components.bindCloud
import com.telsaria.ampintellij.yc.ui.components.bindConnection
import com.telsaria.ampintellij.yc.ui.components.bindFolder
import com.telsaria.ampintellij.yc.ui.components.bindItem
import com.telsaria.ampintellij.yc.ui.components.bindSelected
import com.telsaria.ampintellij.yc.ui.components.ycCloudComboBox
import com.telsaria.ampintellij.yc.ui.components.ycConnectionComboBox
import com.telsaria.ampintellij.yc.ui.components.ycFolderComboBox
import com.telsaria.ampintellij.yc.ui.components.ycServiceAccountComboBox
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel

/**
 * When accessKey is given, it pre-fills the name, key ID and secret. When isEdit is true, the mode
 * buttons are hidden and the duplicate-name rule is skipped.
 */
class YCStaticAccessKeyDialog(
    project: Project,
    accessKey: YCStaticAccessKey? = null,
    private val isEdit: Boolean = false
) : HDialogWrapper(project) {

    private val graph = PropertyGraph()
    private val nameProp = graph.property(accessKey?.name ?: "")
    /**
     * Starts as isEdit, so editing opens in existing-key mode and creating opens in new-key mode.
     * Editing cannot switch modes, because the buttons are hidden.
     */
    private val existingKeyProp = graph.property(isEdit)
    private val keyIdProp = graph.property(accessKey?.accessKeyId ?: "")
    private val secretKeyProp = graph.property(accessKey?.secretKey ?: "")
    /**
     * Defaults to the first known connection name, or an empty string when there are none.
     */
    private val connectionNameProp = graph.property(YCConnectionsManagementService.getInstance().getConnections().firstOrNull().orEmpty())
    /**
     * Derived, not stored: it is recomputed from the name on each change. The safe cast yields
     * null when the lookup finds nothing or returns another type.
     */
    private val connectionProp = connectionNameProp.transform { YCConnectionsManagementService.getInstance().getConnection(it) as? YCConnection }
    /**
     * The cloud, folder and service account start empty and are filled only through the combo-box
     * bindings.
     */
    private val cloudProp = graph.property<YCCloud?>(null)
    private val folderProp = graph.property<YCFolder?>(null)
    private val saProp = graph.property<YCServiceAccount?>(null)

    val name: String get() = nameProp.get()
    val useExistingKey: Boolean get() = existingKeyProp.get()
    val keyId: String get() = keyIdProp.get()
    val secretKey: String get() = secretKeyProp.get()
    val connection: YCConnection? get() = connectionProp.get()
    val sa: YCServiceAccount? get() = saProp.get()

    /**
     * This block runs after the property initializers above, so the graph is ready when init()
     * builds the panel.
     */
    init {
        title = if (isEdit) {
            YCBundle.message("accessKey.dialog.edit.title")
        } else {
            YCBundle.message("accessKey.dialog.create.title")
        }
        setWidth(640)
        init()
    }

    override fun createCenterPanel(): DialogPanel {
        return panel {
            buttonsGroup {
                row {
                    // The buttons are tied to existingKeyProp, which drives the visibleIf calls
                    // and the mode checks in the validation rules below.
                    radioButton("Create new key").bindValue(existingKeyProp, false)
                    radioButton("Use existing key").bindValue(existingKeyProp, true)
                }
            }.visible(!isEdit)
            row(YCBundle.title("connections.dialog.name")) {
                textField()
                    .bindText(nameProp)
                    .align(AlignX.FILL)
                    .addValidationRule(YCBundle.message("connections.dialog.name.notEmpty")) {
                        // A rule's message is shown when its lambda returns true, so a blank or
                        // whitespace-only name is rejected.
                        it.text.isBlank()
                    }
                    .addValidationRule(YCBundle.message("connections.dialog.name.duplicate")) {
                        // Only when creating is the name rejected if a connection with that exact
                        // name already exists.
                        !isEdit && YCConnectionsManagementService.getInstance().getConnection(it.text) != null
                    }
            }
            rowsRange {
                row("Access Key ID:") {
                    textField()
                            .bindText(keyIdProp)
                            .align(AlignX.FILL)
                        .addValidationRule("Access Key ID should not be empty") {
                            // This checks existingKeyProp, because the rows are hidden in new-key
                            // mode and empty fields there must not block the dialog.
                            existingKeyProp.get() && it.text.isBlank()
                        }
                }
                row("Secret Key:") {
                    textField()
                            .bindText(secretKeyProp)
                            .resizableColumn()
                            .align(AlignX.FILL)
                        .addValidationRule("Secret Key should not be empty") {
                            existingKeyProp.get() && it.text.isBlank()
                        }
                }
            }.visibleIf(existingKeyProp)
            // This range is the mirror of the one above: it is shown only in new-key mode.
            rowsRange {
                row("Yandex Cloud Connection:") {
                    this.ycConnectionComboBox(project)
                            .bindItem(connectionNameProp)
                            .align(AlignX.FILL)
                        .addValidationRule(YCBundle.message("registry.dialog.connection.required")) {
                            // A missing connection counts only in new-key mode. The cast assumes
                            // the wrapped component is a ComboBox and would throw otherwise.
                            !existingKeyProp.get() && (it.childComponent as ComboBox<*>).selectedItem == null
                        }
                }
                row("Cloud:") {
                    // Clouds are listed for whichever connection connectionProp currently resolves
                    // to.
                    val cloudCB = this.ycCloudComboBox(project).bindConnection(connectionProp)
                    cloudCB.bindSelected(cloudProp)
                            .align(AlignX.FILL)
                }
                row("Folder:") {
                    // Folders depend on both the connection and the chosen cloud.
                    val folderCB = this.ycFolderComboBox(project).bindConnection(connectionProp).bindCloud(cloudProp)
                    folderCB.bindSelected(folderProp)
                            .align(AlignX.FILL)
                            .applyToComponent {
                                // With no cloud at build time, the folder box starts in its
                                // loading state.
                                if (cloudProp.get() == null) {
                                    enableLoadingState()
                                }
                                // The listener puts the box back into loading whenever the cloud
                                // is cleared, e.g. after a connection change resets it to null.
                                cloudProp.afterChange {
                                    if (it == null) {
                                        enableLoadingState()
                                    }
                                }
                            }
                }
                row("Service Account:") {
                    val saCB = this.ycServiceAccountComboBox(project).bindConnection(connectionProp).bindFolder(folderProp)
                    saCB.bindSelected(saProp)
                            .align(AlignX.FILL)
                            .applyToComponent {
                                // This is the same pattern one level down: service accounts wait
                                // on a folder, and clearing the folder returns the box to loading.
                                if (folderProp.get() == null) {
                                    enableLoadingState()
                                }
                                folderProp.afterChange {
                                    if (it == null) {
                                        enableLoadingState()
                                    }
                                }
                            }
                }
            }.visibleIf(!existingKeyProp)
        }
    }
}
