/*
 * Dialog that asks for the name and directory of a new Terraform file. Both inputs are bound to
 * properties in a private PropertyGraph and read back through the public getters after the dialog
 * closes. The name is checked on apply. The clash check tries both the typed name and the name
 * with ".tf" added, which matches how CreateTerraformFileAction appends the extension when it
 * creates the file.
 */
package com.telsaria.ampintellij.terraform.actions

import com.telsaria.ampdepl.ui.components.bindVirtualFile
import com.telsaria.ampdepl.ui.components.textFieldWithDirectoryBrowse
import com.telsaria.ampdepl.ui.components.validateExisting
import com.telsaria.ampintellij.terraform.AmplicodeTerraformBundle
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel

class CreateTerraformFileConfigurationDialog(
    project: Project, name: String = "", directory: VirtualFile?
) : HDialogWrapper(project) {

    private val graph = PropertyGraph()

    private val nameProp = graph.property(name)

    private val dirProp = graph.property(directory)

    val name: String
        get() = nameProp.get()

    val dir: VirtualFile?
        get() = dirProp.get()

    init {
        title = AmplicodeTerraformBundle.message("terraform.file.new.dialog.title")
        setWidth(500)
        init()
    }

    /**
     * Validation runs only when OK is pressed, so intermediate input while typing is not flagged.
     */
    override fun createCenterPanel(): DialogPanel = panel {
        row(AmplicodeTerraformBundle.title("terraform.file.new.dialog.name")) {
            textField().bindText(nameProp).validationOnApply {
                when {
                    it.text.isBlank() ->
                        error(AmplicodeTerraformBundle.message("terraform.file.new.dialog.name.validation.notEmpty"))

                    // Any whitespace inside the name is rejected, for example "my file".
                    Regex("\\s").containsMatchIn(it.text) ->
                        error(AmplicodeTerraformBundle.message("terraform.file.new.dialog.name.validation.noSpaces"))

                    // Checks both forms because the action adds ".tf" when it is missing. Typing
                    // "main" fails if "main" or "main.tf" exists; typing "main.tf" checks
                    // "main.tf" and "main.tf.tf". With no directory set, both checks are skipped.
                    dir?.findChild(it.text) != null || dir?.findChild("${it.text}.tf") != null ->
                        error(AmplicodeTerraformBundle.message("terraform.file.new.dialog.name.validation.exists", it.text))

                    else -> null
                }
            }.align(AlignX.FILL)
        }
        row(AmplicodeTerraformBundle.title("terraform.file.new.dialog.dir")) {
            textFieldWithDirectoryBrowse(project).bindVirtualFile(dirProp).validateExisting()
                .align(AlignX.FILL)
        }
    }
}
