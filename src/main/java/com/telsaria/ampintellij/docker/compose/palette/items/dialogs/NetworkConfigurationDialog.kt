/*
 * Dialog that collects the settings for a new Docker Compose network and returns them as a name
 * plus a ComposeNetworkModel. Each input is bound to a property in one PropertyGraph, and getModel
 * reads those properties once the dialog is done. The external-network combo box is created inside
 * createCenterPanel, so the init block may touch it only after init() has built the panel. Names
 * of networks on the local Docker daemon are loaded on an IO thread and then appended to that
 * combo box on the EDT.
 */
package com.telsaria.ampintellij.docker.compose.palette.items.dialogs

import com.telsaria.ampdepl.DeploymentCoroutineScopeHolder
import com.telsaria.ampdepl.ui.components.bindItems
import com.telsaria.ampintellij.docker.client.DockerClientProvider
import com.telsaria.ampintellij.docker.compose.model.ComposeNetworkModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.util.ui.serviceSelectWithPopUp
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import javax.swing.plaf.basic.BasicComboBoxEditor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NetworkConfigurationDialog(val composeFile: ComposeFile, addTo: List<String> = emptyList())
    : HDialogWrapper(composeFile.project) {

    /**
     * Child scope on the EDT dispatcher, so the work it launches can add combo-box items directly.
     */
    private val coroutineScope = DeploymentCoroutineScopeHolder.createChildScope(this, Dispatchers.EDT)

    /**
     * Assigned inside createCenterPanel; reading it before init() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var localNetworksField: Cell<ComboBox<String>>

    private val graph = PropertyGraph()

    private val networkNameProp = graph.property("")

    private val externalProp = graph.property(false)
    private val internalProp = graph.property(false)
    private val attachableProp = graph.property(false)

    /**
     * Name chosen or typed in the external combo box; a blank value leaves externalName unset.
     */
    private val externalValueProp = graph.property("")

    /**
     * An empty string means no driver was chosen, and getModel then leaves the driver unset.
     */
    private val driverProp = graph.property("")

    private val addToProp = graph.property(addTo)

    init {
        title = DockerBundle.message("docker.container.dialog.title", "Network")
        // init() runs createCenterPanel, which assigns localNetworksField, so it must come before
        // the lines below.
        init()

        // Keeps the external editor's placeholder equal to the typed network name; the cast holds
        // because the custom editor below creates a JBTextField.
        networkNameProp.afterChange { name ->
            (localNetworksField.component.editor.editorComponent as JBTextField).emptyText.text = name
        }

        // A blank first item matches the default value "" of externalValueProp.
        localNetworksField.component.addItem("")

        // Using the dialog's modality state lets the coroutine resume on the EDT while this modal
        // dialog is open.
        val modalityState = ModalityState.stateForComponent(rootPane)
        coroutineScope.launch(modalityState.asContextElement()) {
            // Any failure, such as an unreachable daemon, is swallowed, and the combo box keeps
            // only the blank item.
            runCatching {
                getLocalNetworks().forEach(localNetworksField.component::addItem)
            }
        }
    }

    override fun createCenterPanel() = panel {
        row(DockerBundle.title("docker.network.name")) {
            textField()
                .bindText(networkNameProp)
                .align(AlignX.FILL)
                .focused()
                .validationOnApply {
                    // Checked on OK: a blank name or a name already present in the compose file
                    // blocks closing.
                    if (it.text.isBlank()) {
                        error("Docker network name should not be blank")
                    } else if (composeFile.hasNetwork(it.text)) {
                        error("Docker network with the same name already exists")
                    } else {
                        null
                    }
                }
        }
        row(DockerBundle.title("docker.network.add")) {
            serviceSelectWithPopUp(composeFile).bindItems(addToProp)
                .align(AlignX.FILL)
                .resizableColumn()
        }

        separator()

        row {
            checkBox(DockerBundle.message("docker.network.external"))
                .bindSelected(externalProp)

            // Starts empty; the init block fills it with "" and then with the local network names.
            localNetworksField = comboBox(setOf<String>())
                .align(AlignX.FILL)
                .bindItem(externalValueProp)
                .enabledIf(externalProp)
                .applyToComponent {
                    editor = object : BasicComboBoxEditor() {
                        override fun createEditorComponent(): JBTextField = JBTextField().apply {
                            // Reads the name only when the editor is created; later edits reach
                            // the placeholder through afterChange.
                            emptyText.text = networkNameProp.get()
                        }
                    }
                    isEditable = true
                }
        }

        row(DockerBundle.message("docker.driver")) {
            // Editable, so any driver name can be typed; "" leaves the driver unset and "bridge"
            // appears only as a placeholder.
            comboBox(listOf("", "bridge", "host", "overlay", "ipvlan", "macvlan", "none"))
                .align(AlignX.FILL)
                .bindItem(driverProp)
                .applyToComponent {
                    editor = object : BasicComboBoxEditor() {
                        override fun createEditorComponent(): JBTextField = JBTextField().apply {
                            emptyText.text = "bridge"
                        }
                    }
                    isEditable = true
                }
        }

        row {
            checkBox(DockerBundle.message("docker.internal"))
                .bindSelected(internalProp)
            contextHelp(DockerBundle.message("docker.internal.tooltip"))

            checkBox(DockerBundle.message("docker.attachable"))
                .bindSelected(attachableProp)
                .enabledIf(driverProp.transform { it == "overlay" })
            contextHelp(DockerBundle.message("docker.attachable.tooltip"))
        }
    }

    /**
     * Writes only non-default values. For example, name "db", driver "", external ticked and a
     * blank external name give ("db", a model with the services, external=true, and no driver or
     * externalName).
     */
    fun getModel(): Pair<String, ComposeNetworkModel> {
        val model = ComposeNetworkModel.Mutable(services = addToProp.get())

        if (driverProp.get().isNotBlank()) {
            model.driver = driverProp.get()
        }

        if (internalProp.get()) {
            model.internal = internalProp.get()
        }

        if (attachableProp.get()) {
            model.attachable = attachableProp.get()
        }

        if (externalProp.get()) {
            model.external = externalProp.get()
            if (externalValueProp.get().isNotBlank()) {
                model.externalName = externalValueProp.get()
            }
        }

        return networkNameProp.get() to model
    }

    /**
     * Opens a local client, which use closes, lists its networks, trims the names, and drops null
     * or blank names and duplicates.
     */
    private suspend fun getLocalNetworks(): Set<String> = withContext(Dispatchers.IO) {
        DockerClientProvider.getInstance().createLocalDockerClient().use {
            it.listNetworksCmd().exec()
        }
            .mapNotNull { network -> network.name?.trim()?.takeIf(String::isNotBlank) }
            .toSet()
    }

}
