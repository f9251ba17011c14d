/*
 * Shows a dialog that collects the name of a new compose volume and whether it is external. The
 * name must be non-blank and not already present in the compose file, and this is checked when the
 * user presses OK. While the dialog is open, a coroutine fetches local Docker volume names on the
 * IO dispatcher and appends them to the combo box on the EDT. After the dialog closes, the caller
 * reads the bound properties through getModel.
 */
package com.telsaria.ampintellij.docker.compose.palette.items.dialogs

import com.telsaria.ampdepl.DeploymentCoroutineScopeHolder
import com.telsaria.ampintellij.docker.client.DockerClientProvider
import com.telsaria.ampintellij.docker.compose.model.ComposeVolumeModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VolumeConfigurationDialog(val composeFile: ComposeFile) : HDialogWrapper(composeFile.project) {
    /**
     * Coroutines launched here resume on the EDT, so they may update Swing components directly.
     */
    private val coroutineScope: CoroutineScope = DeploymentCoroutineScopeHolder.createChildScope(this, Dispatchers.EDT)

    private lateinit var localVolumesField: Cell<ComboBox<String>>

    private val graph = PropertyGraph()
    private val volumeNameProp = graph.property("")
    private val externalProp = graph.property(false)
    private val externalValueProp = graph.property("")

    init {
        setTitle(DockerBundle.message("docker.container.dialog.title", "Volume"))
        // init() builds the center panel, which assigns localVolumesField, so that field must not
        // be touched before this call.
        init()

        // The empty first entry allows an external volume with no name; getModel skips blank
        // external names.
        localVolumesField.component.addItem("")
        // Fill the combo box with local Docker volumes; failures are ignored
        coroutineScope.launch(ModalityState.stateForComponent(rootPane).asContextElement()) {
            runCatching {
                getLocalVolumes().forEach {
                    localVolumesField.component.addItem(it)
                }
            }
        }
    }

    override fun createCenterPanel(): DialogPanel = panel {
        row(DockerBundle.title("docker.volume.name")) {
            textField()
                .bindText(volumeNameProp)
                .align(AlignX.FILL)
                .focused()
                .validationOnApply {
                    if (it.text.isBlank()) {
                        error("Docker volume name should not be blank")
                    } else if (composeFile.hasVolume(it.text)) {
                        error("Docker volume with the same name already exists")
                    } else {
                        null
                    }
                }
        }
        row {
            checkBox(DockerBundle.message("docker.volume.external"))
                .bindSelected(externalProp)

            // Starts empty, and local volume names are appended after the Docker query returns.
            localVolumesField = comboBox(emptySet<String>())
                .align(AlignX.FILL)
                .bindItem(externalValueProp)
                .enabledIf(externalProp)
                .applyToComponent {
                    // Editable, so the user can type an external name that is not in the list.
                    isEditable = true
                }
        }
    }

    /**
     * Runs the Docker query off the EDT, and `use` closes the client afterwards. Null or blank
     * names are dropped, names are trimmed, and the set merges duplicates.
     */
    private suspend fun getLocalVolumes(): Set<String> = withContext(Dispatchers.IO) {
        val listVolumesResponse = DockerClientProvider.getInstance()
            .createLocalDockerClient()
            .use { client -> client.listVolumesCmd().exec() }
        listVolumesResponse.volumes.mapNotNull { volume -> volume?.name?.trim()?.takeIf { name -> name.isNotBlank() } }.toSet()
    }

    fun getModel(): Pair<String, ComposeVolumeModel> {
        val model = ComposeVolumeModel.Mutable()

        // The external fields are set only when the checkbox is ticked. For example, ticked with
        // an empty combo value gives external=true and leaves externalName unset.
        if (externalProp.get()) {
            model.external = externalProp.get()
            if (externalValueProp.get().isNotBlank()) {
                model.externalName = externalValueProp.get()
            }
        }

        return volumeNameProp.get() to model
    }
}
