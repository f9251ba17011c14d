/*
 * Shows the current compose file's suggestions as a speed-searchable popup. update asks
 * ComposeSuggestionService for suggestions and makes the action visible only when at least one
 * exists. actionPerformed asks again and turns each suggestion into an action bound to the file's
 * compose view. It then shows those actions in a popup centred in the current window.
 */
package com.telsaria.ampintellij.docker.compose.codeinsight.actions

import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.compose.suggestions.ComposeSuggestionService
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.compose.psi.isDockerCompose
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.ui.popup.JBPopupFactory
import org.jetbrains.yaml.psi.YAMLFile

internal class ComposeSuggestionsPopupAction : AnAction() {

    init {
        templatePresentation.text = DockerBundle.message("compose.suggested.popup.action.title")
        templatePresentation.description = DockerBundle.message("compose.suggested.popup.action.description")
        templatePresentation.icon = AllIcons.Actions.IntentionBulb
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
        // Starting hidden means each early return below leaves the action off, for example when
        // there is no project or the file is not YAML.
        e.presentation.isEnabledAndVisible = false
        val project = e.project ?: return
        val yamlFile = e.getData(CommonDataKeys.PSI_FILE) as? YAMLFile ?: return
        if (yamlFile.isDockerCompose()) {
            val actions = ComposeSuggestionService.getInstance(project).suggestForFile(yamlFile)
            e.presentation.isEnabledAndVisible = actions.isNotEmpty()
        }
    }

    /**
     * Suggestions are computed again here rather than carried over from update, so the popup
     * reflects the file at click time.
     */
    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val yamlFile = e.getData(CommonDataKeys.PSI_FILE) as? YAMLFile ?: return
        val composeFile = yamlFile.asComposeFile()
        val composeSuggestions = ComposeSuggestionService.getInstance(project).suggestForFile(yamlFile)

        val group = DefaultActionGroup().apply {
            addAll(composeSuggestions.map { it.toAction(composeFile) })
        }

        // Passing true shows disabled suggestion actions instead of dropping them, and SPEEDSEARCH
        // filters the entries as the user types.
        val popup = JBPopupFactory.getInstance().createActionGroupPopup(
            DockerBundle.message("compose.suggested.popup.title"),
            group,
            e.dataContext,
            JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
            true,
        )

        popup.showCenteredInCurrentWindow(project)
    }
}
