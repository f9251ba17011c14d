/*
 * Reacts to new compose suggestions by showing one information notification in the project. The
 * body lists each suggestion's description, separated by HTML line breaks. Its single action,
 * AllSuggestionsAction, receives the file and the whole list.
 */
package com.telsaria.ampintellij.docker.compose.suggestions

import com.telsaria.ampintellij.docker.AmplicodeDockerNotifications
import com.telsaria.ampintellij.docker.compose.actions.AllSuggestionsAction
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.notification.NotificationType

/**
 * Shows the suggestions published for a compose file in one notification, one description a line,
 * whose action applies them together; a file with no suggestions shows nothing.
 */
class ComposeSuggestionNotificationListener : ComposeSuggestionListener {

    override fun suggestionsChanged(composeFile: ComposeFile, suggestions: List<ComposeServiceSuggestion>) {
        if (suggestions.isEmpty()) return

        // The notification is marked as a suggestion. Each call creates a new notification;
        // nothing here removes or replaces earlier ones.
        AmplicodeDockerNotifications.suggestionsGroup.createNotification(
            DockerBundle.message("suggestions.notification.title"),
            suggestions.joinToString("<br>") { it.description },
            NotificationType.INFORMATION
        ).setSuggestionType(true)
            .addAction(AllSuggestionsAction(composeFile.psiFile, suggestions))
            .notify(composeFile.project)
    }
}
