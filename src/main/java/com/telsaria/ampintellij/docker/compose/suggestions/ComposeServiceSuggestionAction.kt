/*
 * Adds one suggested service to a given compose file when the action is invoked. It passes the
 * suggestion's name and dialog customizer to DockerImageSupport.addContainerToComposeFile.
 */
package com.telsaria.ampintellij.docker.compose.suggestions

import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.licensing.su.SubscriptionUtils
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import javax.swing.Icon

class ComposeServiceSuggestionAction(
    private val composeFile: ComposeFile,
    private val suggestion: ComposeServiceSuggestion,
    text: String? = null,
    description: String? = null,
    icon: Icon? = null
) : AnAction(text, description, icon) {
    override fun actionPerformed(e: AnActionEvent) {
        // Without a project in the event, nothing is added.
        val project = e.project ?: return

        // The add proceeds only when SubscriptionUtils.noNeedToShowDialog returns true for the
        // project; otherwise the action ends with no feedback.
        if (!SubscriptionUtils.noNeedToShowDialog(project)) return

        // By the support's class: a star-projected support cannot name the generic self type.
        @Suppress("UNCHECKED_CAST")
        DockerImageSupport.addContainerToComposeFile(suggestion.imageSupport.javaClass as Class<Nothing>, composeFile, false, suggestion.name, suggestion.dialogCustomizer)
    }
}
