/*
 * Shows a header panel above editors for files the deployment layer supports. createModel decides
 * whether the panel applies and keeps the PsiFile itself as the model. createNotificationPanel
 * then builds a toolbar holding a select-opened-file action, a separator and the deployment
 * actions for that file.
 */
package com.telsaria.ampsbb.deployment.enp

import com.telsaria.ampdepl.editor.DeploymentEditorPanelProvider
import com.telsaria.ampjpb.enp.AmplicodeEditorNotificationProvider
import com.telsaria.ampjpb.enp.JpbEditorHeaderComponent
import com.telsaria.ampjpb.enp.SelectOpenedFileNotificationProviderAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import javax.swing.JComponent

class DeploymentEditorNotificationPanelProvider : AmplicodeEditorNotificationProvider<PsiFile>() {
    override fun createModel(psiFile: PsiFile): PsiFile? {
        // Returning null for an unsupported file means no model, and so no panel, is created for
        // it.
        return if (DeploymentEditorPanelProvider.isEditorPanelAvailable(psiFile)) psiFile else null
    }

    override fun isVisibleForModule(project: Project, module: Module?): Boolean {
        // Applies to any module, or to none, because availability is already decided per file in
        // createModel.
        return true
    }

    override fun createNotificationPanel(psiFile: PsiFile, fileEditor: FileEditor): JComponent? {
        val actionGroup = createActionGroup(psiFile, fileEditor) ?: return null
        val notificationPanel = JpbEditorHeaderComponent()
        notificationPanel.initActionGroup(actionGroup)
        return notificationPanel
    }


    /**
     * The order is fixed: the selection action, then a separator, then whatever actions the
     * provider returns for this file and editor.
     */
    private fun createActionGroup(psiFile: PsiFile, editor: FileEditor): DefaultActionGroup {
        val actionGroup = DefaultActionGroup()
        actionGroup.add(SelectOpenedFileNotificationProviderAction())
        actionGroup.add(Separator())
        actionGroup.addAll(DeploymentEditorPanelProvider.getActionsForFile(psiFile, editor))
        return actionGroup
    }

}
