/*
 * Shows a form for picking an existing compose service from every indexed compose file in the
 * project and naming a new service that extends it. A combo box and a text field are bound to two
 * properties in one property graph, so picking a service fills in the name field. Both fields are
 * checked only when the dialog is applied. getData then reads the two properties into an
 * ExtendsDialogData and adds a relative file path when the chosen service lives in a different
 * file.
 */
package com.telsaria.ampintellij.docker.compose.actions.codeinsight

import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.index.DockerComposeFileIndex
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import javax.swing.DefaultComboBoxModel
import javax.swing.JComponent

class CreateExtendsServiceDialog(
    val project: Project,
    val composeFile: ComposeFile
) : HDialogWrapper(project) {
    private val graph = PropertyGraph()
    private val nameProp: GraphProperty<String> = graph.property("")
    private val serviceProp: GraphProperty<ComposeServiceDescriptor?> = graph.property(null)

    init {
        // The name follows the selected service until the user edits it
        graph.dependsOn(nameProp, serviceProp, update = {
            serviceProp.get()?.name ?: ""
        })
        init()
        title = DockerBundle.message("compose.add.extends.service.action")
    }

    /**
     * Returns null when no service is selected. The file entry is null both for a service declared
     * in this same compose file and for a service whose compose file is null, because filePath is
     * then null too.
     */
    fun getData(): ExtendsDialogData? {
        val service = serviceProp.get()
        if (service == null) return null
        val (serviceComposeFile, serviceName) = service.let { it.composeFile to it.name }
        val file = serviceComposeFile?.virtualFile
        val filePath = file?.let {
            composeFile.getRelativePathTo(it)
        }
        // A file reference is only needed when the service is declared in another file
        val fileForInsertion = if (file != composeFile.virtualFile) filePath else null
        return ExtendsDialogData(nameProp.get(), fileForInsertion, serviceName, service)
    }

    /**
     * Index entries that asComposeFile maps to null are dropped, and the rest are sorted by file
     * name so the service list has a stable order.
     */
    private fun getAllComposeFiles(): List<ComposeFile> {
        return DockerComposeFileIndex.getDockerComposeFiles(project)
            .mapNotNull { it.asComposeFile(project) }
            .sortedBy { it.psiFile.name }
    }

    /**
     * Services keep the file order from getAllComposeFiles, and within a file they follow the
     * order of declaredServices values.
     */
    private fun getAllComposeServices(): List<ComposeServiceDescriptor> {
        return getAllComposeFiles().flatMap { it.declaredServices.values }
    }

    override fun createCenterPanel(): JComponent {
        return panel {
            row(DockerBundle.title("docker.container.service")) {
                // The service list is read from the index once, when the panel is built, and does
                // not refresh while the dialog is open.
                comboBox(DefaultComboBoxModel(getAllComposeServices().toTypedArray()), ComposeServiceCellRenderer(project))
                    .applyToComponent {
                        setSwingPopup(false)
                    }
                    .focused()
                    .bindItem(serviceProp)
                    .align(AlignX.FILL)
                    .resizableColumn()
                    .validationOnApply {
                        // Validation runs only on apply, so an empty selection is reported when OK
                        // is pressed rather than while browsing.
                        if (it.item == null) {
                            error(
                                DockerBundle.message(
                                    "docker.container.field.error.empty",
                                    DockerBundle.message("docker.container.service")
                                )
                            )
                        } else null
                    }
            }
            row(DockerBundle.title("docker.container.service.name")) {
                textField()
                    .bindText(nameProp)
                    .align(AlignX.FILL)
                    .resizableColumn()
                    .validationOnApply {
                        if (it.text.isBlank()) {
                            error(
                                DockerBundle.message(
                                    "docker.container.field.error.empty",
                                    DockerBundle.message("docker.container.service.name")
                                )
                            )
                        } else if (composeFile.hasDeclaredService(it.text)) {
                            // The new name must not clash with a service already declared in this
                            // compose file; names used in other files are not checked here.
                            error(
                                DockerBundle.message(
                                    "compose.add.extends.service.name.error",
                                    it.text
                                )
                            )
                        } else null
                    }
            }
        }
    }
}
