/*
 * An action with a label and icon from the plug-in's resources. It opens a popup tree, built from
 * ReferenceTreeStructure and ReferenceTreePopupStep, showing the references of the entity class in
 * the event's data.
 */
package com.telsaria.ampjpb.enp

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.psi.PsiClass

/**
 * Shows the references of the entity in context (the entities it refers to and those that refer to it)
 * as a tree popup; choosing an attribute or a class navigates to it.
 */
class ReferencesTreeNotificationAction : AnAction(EntityResourceBundle.message("references"), null, JpaIcons.Relations.ReferenceTo) {

    override fun update(e: AnActionEvent) {
        // Shown only with a project and a PSI element that is an entity class; update runs on a
        // background thread, as getActionUpdateThread states.
        e.presentation.isEnabledAndVisible = e.project != null && EntityUtil.isEntity(e.getData(CommonDataKeys.PSI_ELEMENT) as? PsiClass)
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val psiClass = e.getData(CommonDataKeys.PSI_ELEMENT) as? PsiClass ?: return
        // Checked again so the action does nothing for a non-entity class, whatever update
        // decided.
        if (!EntityUtil.isEntity(psiClass)) return
        val step = ReferenceTreePopupStep(project, ReferenceTreeStructure(project, EntityPsi.getInstance(psiClass)))
        JBPopupFactory.getInstance().createTree(step).showInBestPositionFor(e.dataContext)
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
