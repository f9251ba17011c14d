/*
 * Offers a deployment editor panel under the key "helmDesigner" for Chart.yaml files. It
 * contributes the interface's default actions under a fixed action group id.
 */
package com.telsaria.ampintellij.kubernetes.helm

import com.telsaria.ampdepl.editor.DeploymentEditorPanelProvider
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.psi.PsiFile

class ChartFileEditorPanelProvider : DeploymentEditorPanelProvider {

    override fun getDesignerKey(): String = "helmDesigner"

    /**
     * Only the file itself decides: any YAML file named exactly Chart.yaml qualifies, wherever it
     * sits.
     */
    override fun isAvailableForFile(psiFile: PsiFile): Boolean {
        return psiFile.isChartFile()
    }

    override fun getActionGroupName(): String = ACTION_GROUP_NAME

    override fun getActions(psiFile: PsiFile, fileEditor: FileEditor): List<AnAction> {
        return super.getActions(psiFile, fileEditor)
    }


    companion object {
        const val ACTION_GROUP_NAME = "com.telsaria.ampintellij.kubernetes.editor.actions"
    }

}
