/*
 * Dialog that collects a name, a target directory and an extra-files flag for a new Terraform
 * configuration. Each input is bound to a property in a private PropertyGraph, and the public
 * getters read those properties, so callers read them after showAndGet returns true. The name is
 * checked only on apply: it must be non-blank, contain no whitespace and not clash with an
 * existing child of the chosen directory.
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
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel

class CreateTerraformConfigurationDialog(
    project: Project, name: String = "", directory: VirtualFile?
) : HDialogWrapper(project) {

    private val graph = PropertyGraph()
    private val nameProp = graph.property(name)
    private val dirProp = graph.property(directory)
    /**
     * The extra-files checkbox starts checked.
     */
    private val createAdditionalFilesProp = graph.property(true)

    val name: String
        get() = nameProp.get()

    val dir: VirtualFile?
        get() = dirProp.get()

    val createAdditionalFiles: Boolean
        get() = createAdditionalFilesProp.get()

    /**
     * Title and width are set before init(), because init() builds the content through
     * createCenterPanel.
     */
    init {
        title = AmplicodeTerraformBundle.message("terraform.module.new.dialog.title")
        setWidth(500)
        init()
    }

    override fun createCenterPanel(): DialogPanel = panel {
        row(AmplicodeTerraformBundle.title("terraform.module.new.dialog.name")) {
            textField().bindText(nameProp).validationOnApply {
                when {
                    it.text.isBlank() ->
                        error(AmplicodeTerraformBundle.message("terraform.module.new.dialog.name.validation.notEmpty"))

                    // Any whitespace is rejected, not only leading or trailing, so "my module"
                    // fails here even though it is not blank.
                    Regex("\\s").containsMatchIn(it.text) ->
                        error(AmplicodeTerraformBundle.message("terraform.module.new.dialog.name.validation.noSpaces"))

                    // Reads the directory from dirProp; when no directory is set the clash check
                    // is skipped. For example, the name "infra" fails if the directory already
                    // contains a child called "infra".
                    dir?.findChild(it.text) != null ->
                        error(AmplicodeTerraformBundle.message("terraform.module.new.dialog.name.validation.exists", it.text))

                    else -> null
                }
            }.align(AlignX.FILL)
        }
        row(AmplicodeTerraformBundle.title("terraform.module.new.dialog.dir")) {
            textFieldWithDirectoryBrowse(project).bindVirtualFile(dirProp).validateExisting()
                .align(AlignX.FILL)
        }
        row {
            checkBox(AmplicodeTerraformBundle.message("terraform.module.new.dialog.additionalFiles"))
                .bindSelected(createAdditionalFilesProp)
        }
    }
}
