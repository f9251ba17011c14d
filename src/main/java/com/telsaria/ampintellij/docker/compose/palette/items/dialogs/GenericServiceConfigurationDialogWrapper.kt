/*
 * Hosts GenericServiceConfigurationDialog in a dialog window. It forwards panel creation, resize
 * requests and commit to that dialog, and exposes the entered service as a name/model pair.
 */
package com.telsaria.ampintellij.docker.compose.palette.items.dialogs

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.ui.DialogPanel

class GenericServiceConfigurationDialogWrapper(composeFile: ComposeFile) : HDialogWrapper(composeFile.project) {
    private val dialog: GenericServiceConfigurationDialog =
        GenericServiceConfigurationDialog(composeFile)

    init {
        title =
            DockerBundle.message("docker.container.dialog.title", "Service")
        // The resize hook is registered before init() builds the center panel through
        // createCenterPanel; the inner dialog is initialised after that.
        dialog.onUpdateSize { updateSizeDialog() }
        init()
        dialog.init()
    }

    override fun createCenterPanel(): DialogPanel =
        dialog.createPanel(this)

    /**
     * The pair is recomputed from the inner dialog on every read.
     */
    val serviceModel: Pair<String, ComposeServiceModel>
        get() = dialog.getServiceName() to dialog.resultServiceModel()

    override fun commit() {
        // The base commit runs first, then the inner dialog applies its own commit.
        super.commit()
        dialog.onCommit()
    }
}
