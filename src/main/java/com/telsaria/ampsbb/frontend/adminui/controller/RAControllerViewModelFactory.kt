/*
 * Builds a CrudRestControllerViewModel for a create action by filling it in stages. The stages run
 * in this order: source roots, the optional preselected root, repository and DTO preselection from
 * the file in the action context, then the package. After each model change it calls
 * joinModelUpdates, so every later stage sees the model once the earlier change has settled.
 */
package com.telsaria.ampsbb.frontend.adminui.controller

import com.telsaria.ampsbb.frontend.adminui.controller.operation.ModalityStateProvider
import com.telsaria.ampsbb.ui.SbCreateActionEvent
import com.intellij.ide.util.DirectoryChooser
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.application.readAction
import com.intellij.psi.PsiClassOwner

object RAControllerViewModelFactory {
  suspend fun createRAControllerViewModel(
    e: AnActionEvent,
    creationEvent: SbCreateActionEvent,
    modalityStateProvider: ModalityStateProvider
  ): CrudRestControllerViewModel {
    val project = creationEvent.project
    val vm = CrudRestControllerViewModel(project, modalityStateProvider)
    // Only source roots whose resolve scope has both Spring Data and Spring Web pass the filter.
    // The filter runs inside readAction because it reads PSI scopes.
    val sourceRootItems = readAction {
      creationEvent.availableSourceRoots
        .filter { CrudRestHelper.hasSpringDataAndSpringWebInScope(project, it.resolveScope) }
        .map { DirectoryChooser.ItemWrapper(it, "") }
    }

    assert(sourceRootItems.isNotEmpty()) { "No appropriate source roots for selected context" }

    vm.controllerSourceRootItems.set(sourceRootItems)
    vm.joinModelUpdates()

    // The roots list is set and joined before the selected root is applied, so the selection
    // refers to an entry that is already loaded.
    creationEvent.selectedSourceRoot?.let {
      vm.setSelectedSourceRoot(it)
      vm.joinModelUpdates()
    }

    vm.preselectRepoAndDto(e)
    vm.joinModelUpdates()

    vm.controllerPackage.set(creationEvent.selectedPackage)
    return vm
  }

  private suspend fun CrudRestControllerViewModel.preselectRepoAndDto(e: AnActionEvent) {
    val owner = e.getData(PlatformDataKeys.PSI_FILE) as? PsiClassOwner
    val actionContextClasses = owner?.classes?.toList() ?: emptyList()
    // The sequence is lazy, so firstOrNull computes a preselection only for the file's first
    // class. A file with no classes, or one that is not a PsiClassOwner, preselects nothing.
    actionContextClasses.asSequence()
      .map { ViewPreselection.computePreselection(it, searchScope) }
      .firstOrNull()
      ?.let { it.select(this) }
  }
}
