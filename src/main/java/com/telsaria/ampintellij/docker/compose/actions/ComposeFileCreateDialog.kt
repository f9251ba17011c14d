/*
 * Dialog that collects a file name and target directory for a new Compose file. Both values live
 * in properties of one PropertyGraph and are bound two-way to the text fields. The caller reads
 * them through name and dir after the dialog is confirmed. The default name avoids existing
 * docker-compose files, and name validation rechecks whichever directory is currently chosen.
 */
package com.telsaria.ampintellij.docker.compose.actions

import com.telsaria.ampdepl.ui.components.bindVirtualFile
import com.telsaria.ampdepl.ui.components.textFieldWithDirectoryBrowse
import com.telsaria.ampdepl.ui.components.validateExisting
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.ValidationInfoBuilder

class ComposeFileCreateDialog(
    project: Project, directory: VirtualFile? = project.guessProjectDir(),
) : HDialogWrapper(project) {

    private val graph = PropertyGraph()
    private val nameProp = graph.property(generateDefaultName(directory))
    private val dirProp = graph.property(directory)

    val name: String get() = nameProp.get()
    val dir: VirtualFile? get() = dirProp.get()

    /**
     * Property initializers run before this block, so nameProp and dirProp already hold their
     * values when init() is called.
     */
    init {
        title = DockerBundle.message("compose.create.dialog.title")
        init()
    }

    override fun createCenterPanel(): DialogPanel {
        return panel {
            row(DockerBundle.title("compose.create.dialog.name")) {
                textField()
                    .bindText(nameProp)
                    .validationOnInput {
                        validateName(it)
                    }
                    .align(AlignX.FILL)
                    .focused()
            }
            row(DockerBundle.title("compose.create.dialog.directory")) {
                textFieldWithDirectoryBrowse(project)
                    .bindVirtualFile(dirProp)
                    .validateExisting()
                    .align(AlignX.FILL)
            }
        }
    }

    /**
     * Counts up until neither a .yaml nor a .yml file with the candidate base exists: if
     * docker-compose.yaml and docker-compose-1.yml are present, it returns docker-compose-2.yaml.
     * With a null directory it returns docker-compose with no extension.
     */
    private fun generateDefaultName(dir: VirtualFile?): String {
        val base = "docker-compose"
        var res = base
        var i = 1
        if (dir == null) return res
        while (dir.findChild("$res.yaml") != null || dir.findChild("$res.yml") != null) {
            res = "$base-${i++}"
        }
        return "$res.yaml"
    }

    private fun ValidationInfoBuilder.validateName(field: JBTextField): ValidationInfo? {
        val value = field.text
        // First match wins: a blank name, then any whitespace, then a clash with the exact name or
        // the name plus .yaml in dir; with a null dir the clash check never fires.
        return when {
            value.isBlank() -> error(DockerBundle.message("compose.create.dialog.name.validation.empty"))
            value.contains("\\s".toRegex()) -> error(DockerBundle.message("compose.create.dialog.name.validation.spaces"))
            dir?.findChild(value) != null || dir?.findChild("$value.yaml") != null -> error(DockerBundle.message("compose.create.dialog.name.validation.exists", value))
            else -> null
        }
    }
}
