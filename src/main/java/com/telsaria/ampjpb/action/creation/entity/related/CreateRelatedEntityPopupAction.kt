/*
 * Popup variant of the related-entity action that takes the selected entity from the current PSI
 * class instead of a structure node, and creates the new entity in the given directory.
 */
package com.telsaria.ampjpb.action.creation.entity.related

import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory

class CreateRelatedEntityPopupAction : CreateWithRelationToAction(EntityResourceBundle.message("create.referenced.entity")) {

  override fun getSelectedEntity(event: AnActionEvent): EntityPsi? {
    val psiClass = ActionUtils.findSelectedPsiClass(event)
    return when {
      // Classes that are not entities yield null, which also hides the action in customUpdate.
      psiClass == null || !EntityUtil.isEntity(psiClass) -> null
      else -> EntityPsi.getInstance(psiClass)
    }
  }

  override fun getDirectory(directory: PsiDirectory, event: AnActionEvent): PsiDirectory = directory

  override fun customUpdate(e: AnActionEvent, project: Project) {
    e.presentation.isEnabledAndVisible = getSelectedEntity(e) != null
  }
}
