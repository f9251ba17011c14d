/*
 * Extension point for adding actions to a deployment editor panel. The companion reads every
 * registered provider on each access and keeps those whose designer key DeploymentDesignerManager
 * allows. It then asks each remaining provider whether it applies to a PsiFile. getActionsForFile
 * joins each matching provider's own actions, followed by the action group named by that provider,
 * in registration order.
 */
package com.telsaria.ampdepl.editor

import com.telsaria.ampdepl.toolwindow.DeploymentDesignerManager
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.psi.PsiFile

interface DeploymentEditorPanelProvider {
    companion object {
        private val EP_NAME = ExtensionPointName.create<DeploymentEditorPanelProvider>("com.telsaria.ampdepl.editorPanelProvider")

        /**
         * This is a getter with no backing field, so the filter runs again on every read and picks
         * up the manager's current answer.
         */
        private val availableToolbarProviders: List<DeploymentEditorPanelProvider>
            get() = EP_NAME.extensionList.filter { DeploymentDesignerManager.getInstance().isEditorToolbarAvailable(it.getDesignerKey()) }

        fun isEditorPanelAvailable(psiFile: PsiFile): Boolean {
            val availableToolbarProviders = availableToolbarProviders
            return availableToolbarProviders.any { it.isAvailableForFile(psiFile) }
        }

        fun getActionsForFile(
            psiFile: PsiFile,
            fileEditor: FileEditor
        ): List<AnAction> {
            val availableToolbarProviders = availableToolbarProviders
            val providersForFile = availableToolbarProviders.filter { it.isAvailableForFile(psiFile) }
            return providersForFile.flatMap { provider ->
                val actionGroup = provider.getActionGroupName()?.let { ActionManager.getInstance().getAction(it) as? ActionGroup }
                provider.getActions(psiFile, fileEditor) + listOfNotNull(actionGroup)
            }
        }
    }

    fun getDesignerKey(): String? {
        return null
    }

    fun isAvailableForFile(psiFile: PsiFile): Boolean

    fun getActions(
        psiFile: PsiFile,
        fileEditor: FileEditor
    ): List<AnAction> {
        return emptyList()
    }

    fun getActionGroupName(): String? {
        return null
    }
}
