/*
 * Base for Terraform resource dialogs that keeps the project and a view model and builds the
 * shared header. The header has a resource-name field bound to viewModel.tfNameProp, an optional
 * file chooser bound to viewModel.fileNameProp, and a separator. Subclasses call
 * configureHeaderPanel or its row helpers inside a Kotlin UI DSL panel. The Row.tfTextField
 * extension gives them value fields tied to the view model's configuration. setTitle only stores
 * the title for subclasses to read.
 */
package com.telsaria.ampintellij.terraform.resources.configurable

import com.telsaria.ampdepl.ui.components.addItems
import com.telsaria.ampdepl.ui.components.singleFileBrowseComboBox
import com.telsaria.ampintellij.terraform.AmplicodeTerraformBundle
import com.telsaria.ampintellij.terraform.util.ui.tfTextField
import com.telsaria.ampintellij.terraform.util.ui.TerraformValueTextField
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText

abstract class BaseTerraformResourceConfigurable<VM : TerraformResourceConfigurableViewModel>(
  protected val project: Project,
  protected val viewModel: VM
) : TerraformResourceConfigurable {

  protected var myDialogTitle: String? = null

  override fun setTitle(title: String) {
    this.myDialogTitle = title
  }

  open fun configureHeaderPanel(panel: Panel) {
    with(panel) {
      tfIdentifierRow(panel)
      tfFileNameRow(panel)
      separator()
    }
  }

  /**
   * Uniqueness is checked only when the dialog is applied: a name rejected by checkTfNameUnique
   * shows an error, and null lets it pass.
   */
  protected fun tfIdentifierRow(panel: Panel): Row =
    panel.row(AmplicodeTerraformBundle.title("terraform.resource.dialog.tfName")) {
      textField()
        .bindText(viewModel.tfNameProp)
        .align(AlignX.FILL)
        .validationOnApply { textField ->
          if (!viewModel.checkTfNameUnique(textField.text)) {
            error(AmplicodeTerraformBundle.message("terraform.resource.dialog.tfName.exists"))
          } else null
        }
    }

  /**
   * Adds nothing unless the view model asks for the field; the chooser lists the names of the
   * configuration's HCL files.
   */
  protected fun tfFileNameRow(panel: Panel) {
    if (viewModel.shouldShowFileNameField()) {
      panel.row("File:") {
        // May be null when the configuration path has no virtual file.
        val dir = VirtualFileManager.getInstance().findFileByNioPath(viewModel.tfConfiguration.path)
        val newResourcePath = singleFileBrowseComboBox(project, dir)

        val files = viewModel.tfConfiguration.configurationFiles.map { it.hclFile.name }

        newResourcePath
          .addItems(files)
          .bindItem(viewModel.fileNameProp)
          .align(AlignX.FILL)
      }
    }
  }

  /**
   * Member extension so subclasses need not pass tfConfiguration; it forwards to the imported
   * top-level tfTextField.
   */
  protected fun Row.tfTextField(preferredVariableNameProvider: (() -> String)? = null): Cell<TerraformValueTextField> =
    tfTextField(viewModel.tfConfiguration, preferredVariableNameProvider)
}
