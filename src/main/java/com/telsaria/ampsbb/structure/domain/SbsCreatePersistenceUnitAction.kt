/*
 * Creates a persistence unit through an editor dialog rather than by generating PSI elements. In a
 * single-module project the dialog opens without a module. Otherwise the user picks a module
 * first, and that module is passed to the dialog. customUpdate enables the action only for JPA
 * projects, and only in a domain node's context menu or a global action place.
 */
package com.telsaria.ampsbb.structure.domain

import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampjpb.action.persistenceunit.CreatePersistenceUnitAction
import com.telsaria.ampjpb.ui.entity.PersistenceUnitEditorDialog
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.action.isGlobalActionPlace
import com.telsaria.ampsbb.action.isNodeContextMenu
import com.telsaria.ampsbb.structure.ModuleProvider
import com.telsaria.ampsbb.util.CompositeProjectUtils
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement

class SbsCreatePersistenceUnitAction : CreatePersistenceUnitAction() {

  override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement> {
    // No elements are generated here, so afterCreation always gets an empty array.
    return PsiElement.EMPTY_ARRAY
  }

  override fun doActionPerformed(e: AnActionEvent, project: Project) {
    // If no directory can be resolved, the action stops before any dialog opens.
    val dir = getDir(project, e) ?: return
    val createdElements = createElements(project, e, dir)

    val moduleProvider = ModuleProvider.getInstance(project)
    if (moduleProvider.isSingleModuleProject()) {
      PersistenceUnitEditorDialog(project).show()
    } else {
      // The lambda receives the chosen module and opens the dialog for it.
      CompositeProjectUtils.selectModule(e) {
        PersistenceUnitEditorDialog(project, null, it).show()
      }
    }
    // afterCreation runs once the dialog or the module selection call has returned.
    afterCreation(e, createdElements)
  }

  override fun customUpdate(e: AnActionEvent, project: Project) {
    val node = e.node() as? DomainNode
    // module stays null when no domain node is selected
    val module = node?.nodeScope?.mainModule
    val isJpaProject = HProjectUtils.isJpaProject(project, module)

    // The project must be a JPA project, and the action must be invoked from a DomainNode context
    // menu or a global action place.
    e.presentation.setEnabledAndVisible(
      isJpaProject && (isNodeContextMenu(e, DomainNode::class) || e.isGlobalActionPlace())
    )
  }
}
