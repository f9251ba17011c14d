/*
 * Lets the user define a generic compose service that is either built from a Dockerfile or uses an
 * existing image, and writes that choice into the service model. A radio button drives
 * buildImageProp, which shows either the build rows or the existing-image row. The entered values
 * live in properties on the shared graph. updateModel reads them to set the image and, in build
 * mode, a build section with context, Dockerfile path and an optional BuildKit argument.
 */
package com.telsaria.ampintellij.docker.compose.palette.items.dialogs

import com.telsaria.ampdepl.ui.components.bindVirtualFile
import com.telsaria.ampdepl.ui.components.textFieldWithDirectoryBrowse
import com.telsaria.ampdepl.ui.components.validateExisting
import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceBuildModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceHealthCheckModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.DockerServiceConfigurationDialog
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.util.Utils
import com.telsaria.ampintellij.docker.util.ui.visibleIf
import com.telsaria.ampintellij.docker.util.ui.dockerImageComboBox
import com.telsaria.ampintellij.docker.util.ui.bindItem
import com.telsaria.ampintellij.docker.util.ui.validateNotEmpty
import com.telsaria.ampintellij.docker.util.ui.dockerfileComboBox
import com.telsaria.ampintellij.docker.util.ui.bindFile
import com.telsaria.ampintellij.docker.util.ui.required
import com.telsaria.ampintellij.docker.util.ui.fileExists
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText

class GenericServiceConfigurationDialog(composeFile: ComposeFile) :
    DockerServiceConfigurationDialog<Nothing>(null, composeFile) {
    /**
     * True means build mode, so the build rows are the ones shown when the dialog opens.
     */
    private val buildImageProp = graph.property(true)
    private val imageNameProp = graph.property("")
    private val buildKitProp = graph.property(false)
    private val dockerfileProp = graph.property<VirtualFile?>(null)
    /**
     * The build context starts as the directory that holds the compose file.
     */
    private val contextPathProp = graph.property(composeFile.virtualFile.parent)
    private val existingImageProp = graph.property("")

    init {
        // BuildKit is switched on automatically when the chosen Dockerfile needs it
        graph.dependsOn(buildKitProp, dockerfileProp, deleteWhenModified = false) {
            Utils.isBuildKitRequired(project, dockerfileProp.get())
        }
    }

    override fun createImageField(panel: Panel) {
        // Only the first radio button is bound; selecting the second clears it inside the group,
        // which sets buildImageProp to false.
        panel.buttonsGroup {
            row(DockerBundle.title("docker.container.image")) {
                radioButton(DockerBundle.message("docker.container.image.build"))
                    .bindSelected(buildImageProp)
                radioButton(DockerBundle.message("docker.container.image.existing"))
            }
        }
        // The build rows are hidden together when an existing image is chosen; the visibility
        // callback resizes the dialog.
        panel.rowsRange {
            row(DockerBundle.title("docker.container.context")) {
                textFieldWithDirectoryBrowse(project)
                    .bindVirtualFile(contextPathProp)
                    .validateExisting()
                    .align(AlignX.FILL)
            }
            row(DockerBundle.title("docker.container.dockerfile")) {
                dockerfileComboBox(project)
                    .bindFile(dockerfileProp)
                    .required()
                    .fileExists()
                    .align(AlignX.FILL)
            }
            row {
                checkBox(DockerBundle.message("docker.container.buildkit"))
                    .bindSelected(buildKitProp)
                contextHelp(DockerBundle.message("docker.container.buildkit.help"))
            }
            row(DockerBundle.title("docker.container.buildImage")) {
                textField()
                    .bindText(imageNameProp)
                    .validationOnApply { field ->
                        if (buildImageProp.get()) {
                            val tag = field.text
                            if (tag.isBlank()) {
                                return@validationOnApply error("Image tag should not be empty")
                            }
                        }
                        null
                    }
                    .align(AlignX.FILL)
            }
        }.visibleIf(buildImageProp) {
            updateSizeDialog()
        }

        // This row is the opposite of the build block and is visible only when buildImageProp is
        // false.
        panel.row(DockerBundle.title("docker.container.imageTag")) {
            dockerImageComboBox(project)
                .bindItem(existingImageProp)
                .validateNotEmpty()
                .align(AlignX.FILL)
        }.visibleIf(buildImageProp.not()) {
            updateSizeDialog()
        }
    }

    /**
     * No port mappings are proposed for a generic service.
     */
    override fun initialPorts(): Map<Int, Int> =
        emptyMap()

    /**
     * No health check is generated, so the service gets none from this dialog.
     */
    override fun generateHealthcheck(model: ComposeServiceModel): ServiceHealthCheckModel.Mutable? =
        null

    override fun updateModel(name: String, model: ComposeServiceModel.Mutable) {
        // The image is set in both modes; in build mode it names the tag the build produces, for
        // example "app:dev", and otherwise the picked existing image.
        model.image = if (buildImageProp.get()) {
            imageNameProp.get()
        } else {
            existingImageProp.get()
        }
        if (buildImageProp.get()) {
            // The context is written relative to the compose file's location, not as an absolute
            // path.
            val context = Utils.getPathRelativeToDockerCompose(composeFile, contextPathProp.get())
            val dockerfilePath = Utils.getDockerFilePath(project, dockerfileProp.get(), contextPathProp.get())
            // The args hold DOCKER_BUILDKIT=1 only when the checkbox is on; otherwise the map is
            // empty.
            val args = buildMap<String, String> {
                if (buildKitProp.get()) {
                    put("DOCKER_BUILDKIT", "1")
                }
            }.toMutableMap()
            // The build section is only assigned in build mode; in existing-image mode model.build
            // is left untouched.
            model.build = ServiceBuildModel.Mutable(context, dockerfilePath, args)
        }
    }
}
