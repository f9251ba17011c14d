/*
 * Supplies a deployment editor panel for Docker Compose files, offered only when the file passes
 * isDockerCompose. getActions builds the toolbar for each file, putting the two built-in Compose
 * actions first. It then appends whatever every registered ComposeEditorActionProvider extension
 * returns for the same project, file and editor.
 */
package com.telsaria.ampintellij.docker.compose.enp

import com.telsaria.ampdepl.editor.DeploymentEditorPanelProvider
import com.telsaria.ampintellij.docker.compose.actions.AddComposeServiceAction
import com.telsaria.ampintellij.docker.compose.actions.ComposeSuggestionsAction
import com.telsaria.ampintellij.docker.compose.psi.isDockerCompose
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.psi.PsiFile
import org.jetbrains.yaml.psi.YAMLFile

class ComposeEditorPanelProvider : DeploymentEditorPanelProvider {

    override fun isAvailableForFile(psiFile: PsiFile): Boolean {
        return psiFile.isDockerCompose()
    }

    override fun getDesignerKey(): String = "dockerComposeDesigner"

    override fun getActionGroupName(): String = "com.telsaria.ampintellij.docker.enp"

    override fun getActions(psiFile: PsiFile, fileEditor: FileEditor): List<AnAction> {
        return buildList {
            // Non-YAML files get an empty list, not even the built-in actions.
            val yamlFile = psiFile as? YAMLFile ?: return@buildList
            add(AddComposeServiceAction())
            add(ComposeSuggestionsAction())

            // Providers are queried in extension-list order and their lists are concatenated as
            // returned. If no provider is registered, the list is empty, so `any` is false and
            // nothing is appended.
            val additionalActions = ComposeEditorActionProvider.EP_NAME.extensionList.flatMap {
                it.getActions(yamlFile.project, psiFile, fileEditor)
            }
            // Extension actions are skipped when they are only separators, so no stray dividers
            // are shown.
            if (additionalActions.any { it !is Separator }) addAll(additionalActions)
        }
    }

}
