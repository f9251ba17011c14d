/*
 * Offers a light-bulb action that lists suggestions for the current Docker Compose file in a
 * popup. update asks ComposeSuggestionService for the file's suggestions and shows the action only
 * when there are some. actionPerformed asks again and turns each suggestion into an action bound
 * to the file's compose model. It then shows these actions in a speed-searchable popup.
 */
package com.telsaria.ampintellij.docker.compose.actions.codeinsight

import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.compose.psi.isDockerCompose
import com.telsaria.ampintellij.docker.compose.suggestions.ComposeSuggestionService
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.ui.popup.JBPopupFactory
import org.jetbrains.yaml.psi.YAMLFile

class ComposeSuggestionsPopupAction : AnAction() {

    init {
        templatePresentation.text = DockerBundle.message("compose.suggested.popup.action.title")
        templatePresentation.description = DockerBundle.message("compose.suggested.popup.action.description")
        templatePresentation.icon = AllIcons.Actions.IntentionBulb
    }

    override fun update(e: AnActionEvent) {
        // Hidden unless every check below passes, so each early return leaves the action
        // unavailable.
        e.presentation.isEnabledAndVisible = false

        val project = e.getData(CommonDataKeys.PROJECT) ?: return
        val yamlFile = e.getData(CommonDataKeys.PSI_FILE) as? YAMLFile ?: return
        if (yamlFile.isDockerCompose()) {
            // Suggestions are computed on each update only to test whether any exist; the list is
            // not kept for actionPerformed.
            val suggestionContext = ComposeSuggestionService.getInstance(project).suggestForFile(yamlFile)
            e.presentation.isEnabledAndVisible = suggestionContext.isNotEmpty()
        }
    }

    /**
     * A background update is needed because update calls the suggestion service and reads PSI.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.getData(CommonDataKeys.PROJECT) ?: return
        val yamlFile = e.getData(CommonDataKeys.PSI_FILE) as? YAMLFile ?: return
        val composeFile = yamlFile.asComposeFile()

        // Computed again here, so the popup reflects the file when it is clicked, which may differ
        // from what update saw.
        val suggestionContext = ComposeSuggestionService.getInstance(project).suggestForFile(yamlFile)
        val actionGroup = DefaultActionGroup().apply {
            addAll(suggestionContext.map { it.toAction(composeFile) })
        }

        // The final true makes the popup list disabled actions as well.
        val popup = JBPopupFactory.getInstance().createActionGroupPopup(
            DockerBundle.message("compose.suggested.popup.title"),
            actionGroup,
            e.dataContext,
            JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
            true
        )
        // Shown centred in the current window, not at the caret or the mouse position.
        popup.showCenteredInCurrentWindow(project)
    }
}
