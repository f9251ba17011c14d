/*
 * Wraps the base configurable in an HDialogWrapper. Its centre panel is the shared header followed
 * by the subclass's rows. getDialog builds a new dialog on every call. Subclasses override either
 * configurePanel overload, and the dialog-aware one falls back to the no-argument one.
 */
package com.telsaria.ampintellij.terraform.resources.configurable

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.panel

abstract class DialogTerraformResourceConfigurable<VM : TerraformResourceConfigurableViewModel>(project: Project,
                                                                                               viewModel: VM) :
  BaseTerraformResourceConfigurable<VM>(project, viewModel) {

  /**
   * Read when getDialog runs, so change it before calling getDialog.
   */
  protected var dialogWidth = 500

  override fun getDialog(): HDialogWrapper {
    return object : HDialogWrapper(project) {

      init {
        title = myDialogTitle
        setWidth(dialogWidth)
        // Title and width are set before init(), which creates the centre panel.
        init()
      }

      override fun createCenterPanel(): DialogPanel {
        return createPanel(this)
      }
    }
  }

  fun createPanel(dialog: HDialogWrapper): DialogPanel {
    return panel {
      configureHeaderPanel(this)
      configurePanel(dialog).invoke(this)
    }
  }

  open fun configurePanel(): Panel.() -> Unit = {}

  open fun configurePanel(dialog: HDialogWrapper): Panel.() -> Unit {
    return configurePanel()
  }
}
