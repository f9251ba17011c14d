/*
 * Dialog that asks where to create a .dockerignore file and what to name it, backed by observable
 * properties from one PropertyGraph that the UI rows bind to. Choosing a Dockerfile in the combo
 * box rewrites both the name and the directory, and while a Dockerfile is selected the directory
 * field is disabled. The name field is always disabled, so the name follows only the Dockerfile
 * choice. Callers show the dialog and then read name and dir.
 */
package com.telsaria.ampintellij.docker.ignorefile

import com.telsaria.ampdepl.ui.components.textFieldWithDirectoryBrowse
import com.telsaria.ampdepl.ui.components.bindVirtualFile
import com.telsaria.ampdepl.ui.components.validateExisting
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.util.ui.bindFile
import com.telsaria.ampintellij.docker.util.ui.dockerfileComboBox
import com.telsaria.ampintellij.docker.util.ui.fileExists
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel

class DockerIgnoreFileCreateDialog(
    val project: Project,
    defaultDir: VirtualFile? = ProjectUtil.guessProjectDir(project),
) : HDialogWrapper(project) {

    /**
     * Shared graph so the bound properties and the enabledIf condition see each other's changes.
     */
    private val graph = PropertyGraph()
    private val nameProp = graph.property(".dockerignore")
    private val dirProp = graph.property(defaultDir)
    private val dockerfileProp = graph.property<VirtualFile?>(null)

    init {
        title = "Create .dockerignore file"

        // A chosen Dockerfile determines both the ignore-file name and its directory
        dockerfileProp.afterChange { dockerfile ->
            val name = dockerfile?.name ?: ""
            // For a Dockerfile named "Dockerfile" this gives "Dockerfile.dockerignore"; clearing
            // the selection gives plain ".dockerignore".
            nameProp.set("$name.dockerignore")
            // Clearing the selection sets the directory to null, which leaves no target directory
            // until the user browses for one.
            dirProp.set(dockerfile?.parent)
        }

        // DialogWrapper.init() builds the UI through createCenterPanel, so the properties and the
        // listener must already exist here.
        init()
    }

    /**
     * Current values, read by the caller after the dialog is closed with OK.
     */
    val name get() = nameProp.get()
    val dir get() = dirProp.get()

    override fun createCenterPanel(): DialogPanel = panel {
        row(DockerBundle.title("dockerfile")) {
            (dockerfileComboBox(project, includeEmptyItem = true)
                    .bindFile(dockerfileProp)
                    .comment("Select Dockerfile to create a Dockerfile-specific ignore-file." +
                            " Leave this field empty to create generic ignore-file")).fileExists().align(AlignX.FILL)
        }

        row(DockerBundle.title("compose.create.dialog.name")) {
            textField()
                .bindText(nameProp)
                .validationOnInput { field ->
                    val text = field.text
                    // Checks run in order, so a blank name reports only the empty-name error,
                    // never the spaces or exists error.
                    when {
                        text.isBlank() -> error(DockerBundle.message("compose.create.dialog.name.validation.empty"))
                        text.contains("\\s".toRegex()) -> error(DockerBundle.message("compose.create.dialog.name.validation.spaces"))
                        // A name clashes if the directory already holds that name or that name
                        // plus ".yaml"; with no directory neither check can fail.
                        dir?.findChild(text) != null || dir?.findChild("$text.yaml") != null ->
                            error(DockerBundle.message("compose.create.dialog.name.validation.exists", text))

                        else -> null
                    }
                }
                .align(AlignX.FILL)
                .focused()
                .enabled(false)
        }

        row(DockerBundle.title("compose.create.dialog.directory")) {
            textFieldWithDirectoryBrowse(project)
                .bindVirtualFile(dirProp)
                .validateExisting()
                .align(AlignX.FILL)
                .enabledIf(dockerfileProp.transform { it == null })
        }
    }
}
