/*
 * A combo box for choosing the repository for CRUD generation, bound to the view model's
 * repositoryItems list and selectedRepository. A null entry is drawn as a grayed prompt, and speed
 * search matches on class names. Its plus action opens a repository dialog and, on OK, gives the
 * view model a new repository item. The file also holds a helper that tests whether a class
 * inherits JpaSpecificationExecutor.
 */
package com.telsaria.ampsbb.frontend.adminui.controller

import com.telsaria.ampsbb.frontend.SpringFrontendMessageBundle
import com.telsaria.ampsbb.frontend.adminui.controller.operation.BaseCrudViewModel
import com.telsaria.ampintellij.ui.dialog.takeIfOk
import com.telsaria.ampsbb.ui.xcombo.ComboBoxWithToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JList
import com.intellij.psi.PsiClass
import com.intellij.psi.util.InheritanceUtil

class RepoComboBox(private val vm: BaseCrudViewModel) : CrudComboBase<RepoItem>(
  vm.repositoryItems,
  vm.selectedRepository
) {
  init {
    installSpeedSearch()
    renderer = object : ColoredListCellRenderer<RepoItem>() {
      override fun customizeCellRenderer(
        list: JList<out RepoItem>,
        value: RepoItem?,
        index: Int,
        selected: Boolean,
        hasFocus: Boolean
      ) {
        if (value == null) {
          append(
            SpringFrontendMessageBundle.message("select.repository.item"),
            SimpleTextAttributes.GRAYED_ATTRIBUTES
          )
        } else {
          renderItem(value)
        }
      }
    }
  }

  /**
   * Existing items match on their own className and New items on their model's className. The null
   * placeholder gives no text, so typing never matches it.
   */
  override fun getTextForSpeedSearch(item: RepoItem?): String? = when (item) {
    is RepoItem.Existing -> item.className
    is RepoItem.New -> item.model.className
    null -> null
  }

  override fun createAddAction(): AnAction {
    return object : ComboBoxWithToolbar<RepoItem>.MyPlusAction() {
      override fun actionPerformed(e: AnActionEvent) {
        val dialog = CrudRestControllerRepoDialog(vm.dirForElementCreation)
        // takeIfOk returns null when the dialog is cancelled, so the view model is left unchanged.
        if (dialog.takeIfOk() == null) return
        val model = dialog.model
        val selectedDirectory = dialog.selectedDirectory
        // The new item keeps the dialog's model, target directory and generation language as they
        // were when OK was pressed.
        val item = RepoItem.New(model, selectedDirectory, dialog.generationLanguage)
        vm.setNewRepoItem(item)
      }
    }
  }
}

internal fun PsiClass.isJpaSpecificationExecutor(): Boolean {
  // The check uses the fully qualified interface name, so inheritance through intermediate
  // superinterfaces or superclasses also counts.
  return InheritanceUtil.isInheritor(this, "org.springframework.data.jpa.repository.JpaSpecificationExecutor")
}
