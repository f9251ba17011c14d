/*
 * Declares a project-level message bus topic on which the current service suggestions for a
 * Compose file are published, plus a helper to subscribe to it.
 */
package com.telsaria.ampintellij.docker.compose.suggestions

import com.telsaria.ampintellij.ParentDisposable
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

interface ComposeSuggestionListener {

    fun suggestionsChanged(composeFile: ComposeFile, suggestions: List<ComposeServiceSuggestion>)

    companion object {
        @Topic.ProjectLevel
        val TOPIC: Topic<ComposeSuggestionListener> =
            Topic.create("Docker Compose Service Suggestions", ComposeSuggestionListener::class.java)

        // The connection is tied to the project's ParentDisposable, so the subscription ends when
        // that disposable is disposed.
        fun subscribe(project: Project, listener: ComposeSuggestionListener) {
            project.messageBus
                .connect(ParentDisposable.getInstance(project))
                .subscribe(TOPIC, listener)
        }
    }
}
