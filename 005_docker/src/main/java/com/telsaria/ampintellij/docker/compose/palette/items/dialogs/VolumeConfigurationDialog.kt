package com.telsaria.ampintellij.docker.compose.palette.items.dialogs

import com.telsaria.ampintellij.docker.compose.model.ComposeVolumeModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.util.ui.DockerCliExecutorHolder
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.docker.cli.DockerCliExecutor
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.panel
import kotlinx.coroutines.future.await
import kotlinx.coroutines.runBlocking

/**
 * Dialog that collects a compose volume name and whether it is external.
 */
class VolumeConfigurationDialog(val composeFile: ComposeFile) : HDialogWrapper(composeFile.project) {
    private val graph = PropertyGraph()
    internal val volumeNameProp = graph.property("")
    internal val externalProp = graph.property(false)
    internal val externalValueProp = graph.property("")
    private val dockerCliExecutor: DockerCliExecutor = DockerCliExecutorHolder

    lateinit var localVolumesField: Cell<ComboBox<String>>

    init {
        title = DockerBundle.message("docker.container.dialog.title", "Volume")
        // init() builds the panel that assigns localVolumesField, so it must come before the field
        // is used below.
        init()
        // Errors from the lateinit field or the docker call are swallowed, leaving the list empty
        // or partial.
        runCatching {
            localVolumesField.component.addItem("")
            getLocalVolumes().forEach {
                localVolumesField.component.addItem(it)
            }
        }
    }

    override fun createCenterPanel(): DialogPanel = panel {
        row(DockerBundle.title("docker.volume.name")) {
            volumeNameRow()
        }
        row {
            volumeExternalRow()
        }
    }

    /**
     * Blocks until `docker volume ls` returns; names are trimmed and deduplicated.
     */
    private fun getLocalVolumes(): Set<String> = runBlocking {
        dockerCliExecutor
            .makePromise(arrayOf("volume", "ls", "--format={{.Name}}")) { volumes ->
                volumes.map { it.trim() }.toSet()
            }
            .await()
    }

    /**
     * Only the external flag and a non-blank external name are written; the volume name may be
     * empty.
     */
    fun getModel(): Pair<String, ComposeVolumeModel> {
        val model = ComposeVolumeModel.Mutable()
        if (externalProp.get()) {
            model.isExternal = externalProp.get()
            if (externalValueProp.get().isNotBlank()) {
                model.externalName = externalValueProp.get()
            }
        }
        return volumeNameProp.get() to model
    }
}
