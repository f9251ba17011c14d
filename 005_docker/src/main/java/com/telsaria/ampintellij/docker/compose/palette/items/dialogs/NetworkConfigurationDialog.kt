package com.telsaria.ampintellij.docker.compose.palette.items.dialogs

import com.telsaria.ampintellij.docker.compose.model.ComposeNetworkModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.util.ui.DockerCliExecutorHolder
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.docker.cli.DockerCliExecutor
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.panel
import kotlinx.coroutines.future.await
import kotlinx.coroutines.runBlocking

/**
 * Dialog that collects a compose network name and options; addTo seeds the initial value of
 * addToProp.
 */
class NetworkConfigurationDialog(
    val composeFile: ComposeFile,
    val addTo: List<String> = emptyList()
) : HDialogWrapper(composeFile.project) {

    private val graph = PropertyGraph()
    internal val networkNameProp = graph.property("")
    internal val externalProp = graph.property(false)
    internal val internalProp = graph.property(false)
    internal val attachableProp = graph.property(false)
    internal val externalValueProp = graph.property("")
    internal val driverProp = graph.property("")
    internal val addToProp = graph.property(addTo)
    private val dockerCliExecutor: DockerCliExecutor = DockerCliExecutorHolder

    lateinit var localNetworksField: Cell<ComboBox<String>>

    init {
        title = DockerBundle.message("docker.container.dialog.title", "Network")
        // init() must run before the lines below, since it builds the panel that assigns
        // localNetworksField; touching the field earlier throws.
        init()
        // Mirrors the typed network name into the combo editor's placeholder text, so an empty
        // combo shows the name that would be used.
        networkNameProp.afterChange({
            (localNetworksField.component.editor.editorComponent as JBTextField).emptyText.text = it
        })
        // Any failure, including the lateinit field not being set or the docker CLI call failing,
        // is swallowed, leaving the combo empty or partly filled.
        runCatching {
            // A blank first entry lets the user leave the combo without picking a local network.
            localNetworksField.component.addItem("")
            getLocalNetworks().forEach {
                localNetworksField.component.addItem(it)
            }
        }
    }

    override fun createCenterPanel(): DialogPanel = panel {
        row(DockerBundle.title("docker.network.name")) {
            networkNameRow()
        }
        row(DockerBundle.title("docker.network.add")) {
            networkAddRow()
        }
        separator()
        row {
            networkOptionsRow()
        }
        row(DockerBundle.message("docker.driver")) {
            networkDriverRow()
        }
        row {
            networkExternalRow()
        }
    }

    /**
     * Blocks the calling thread until `docker network ls` finishes; each output line is trimmed
     * and duplicates collapse in the Set.
     */
    private fun getLocalNetworks(): Set<String> = runBlocking {
        dockerCliExecutor
            .makePromise(arrayOf("network", "ls", "--format={{.Name}}")) { networks ->
                networks.map { it.trim() }.toSet()
            }
            .await()
    }

    /**
     * Only options that differ from their defaults are written, so unset keys stay null in the
     * model. The name is returned as-is and may be empty.
     */
    fun getModel(): Pair<String, ComposeNetworkModel> {
        val model = ComposeNetworkModel.Mutable(
            addTo = addToProp.get()
        )
        if (driverProp.get().isNotBlank()) {
            model.driver = driverProp.get()
        }
        if (internalProp.get()) {
            model.isInternal = internalProp.get()
        }
        if (attachableProp.get()) {
            model.isAttachable = attachableProp.get()
        }
        if (externalProp.get()) {
            model.isExternal = externalProp.get()
            // The external name is set only when the network is external and the text is not
            // blank.
            if (externalValueProp.get().isNotBlank()) {
                model.externalName = externalValueProp.get()
            }
        }
        return networkNameProp.get() to model
    }
}
