/*
 * Wraps an image-specific service configuration dialog, created by the image support for a compose
 * file, in an IDE dialog. Panel creation, the service name, the result model and the extra service
 * all pass through to the inner dialog.
 */
package com.telsaria.ampintellij.docker.container

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.ui.DialogPanel

class DockerServiceDialogWrapper<TImage>(
    imageSupport: TImage,
    composeFile: ComposeFile,
    customizeDialog: ((DockerServiceConfigurationDialog<TImage>) -> Unit)? = null
) : HDialogWrapper(composeFile.project) where TImage : DockerImageSupport<TImage> {
    private val dialog: DockerServiceConfigurationDialog<TImage> = imageSupport.createConfigurationDialog(composeFile)

    /**
     * The resize callback is registered before the wrapper's init(). The inner dialog is
     * initialized after that, and the caller's customization runs last, on the initialized dialog.
     */
    init {
        title = DockerBundle.message("docker.container.dialog.title", imageSupport.info.name)
        dialog.onUpdateSize { updateSizeDialog() }
        init()
        dialog.init()
        customizeDialog?.let { it(dialog) }
    }

    override fun createCenterPanel(): DialogPanel {
        return dialog.createPanel(this)
    }

    fun getServiceModel(): Pair<String, ComposeServiceModel> {
        // Both the name and the model are read from the inner dialog on each call.
        return dialog.getServiceName() to dialog.resultServiceModel()
    }

    fun setServiceName(name: String) {
        dialog.setServiceName(name)
    }

    fun getAddAdditionalService(): Pair<String, ComposeServiceModel>? {
        return dialog.getAddAdditionalService()
    }

    override fun commit() {
        // The base commit runs before the inner dialog's commit hook.
        super.commit()
        dialog.onCommit()
    }
}
