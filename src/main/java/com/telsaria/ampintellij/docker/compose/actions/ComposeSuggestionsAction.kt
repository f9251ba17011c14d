/*
 * Action group whose popup children are computed on each request from suggestions for the current
 * YAML file. Each suggestion returned by ComposeSuggestionService becomes an action tied to the
 * result of asComposeFile for that file.
 */
package com.telsaria.ampintellij.docker.compose.actions

import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.compose.suggestions.ComposeSuggestionService
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.icons.AllIcons
import com.intellij.ide.actions.NonTrivialActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import org.jetbrains.yaml.psi.YAMLFile

class ComposeSuggestionsAction : NonTrivialActionGroup() {

    init {
        this.templatePresentation.isPopupGroup = true
        this.templatePresentation.icon = AllIcons.Actions.IntentionBulb
        this.templatePresentation.text = DockerBundle.message("suggestions")
    }

    override fun getChildren(e: AnActionEvent?): Array<AnAction> {
        // A missing event, project or YAML file yields an empty array, so the group shows no
        // children.
        if (e == null) return AnAction.EMPTY_ARRAY
        val project = e.project ?: return AnAction.EMPTY_ARRAY
        val psiFile = e.getData(CommonDataKeys.PSI_FILE) as? YAMLFile ?: return AnAction.EMPTY_ARRAY
        val composeFile = psiFile.asComposeFile()

        // Children keep the order in which the service returns its suggestions.
        return ComposeSuggestionService.getInstance(project)
            .suggestForFile(psiFile).map { it.toAction(composeFile) }.toTypedArray()
    }
}
