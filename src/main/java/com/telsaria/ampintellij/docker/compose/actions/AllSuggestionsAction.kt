/*
 * Wraps one YAML file and a list of compose service suggestions in an IDE action, labelled from
 * the message bundle, that applies them all at once.
 */
package com.telsaria.ampintellij.docker.compose.actions

import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.compose.suggestions.ComposeServiceSuggestion
import com.telsaria.ampintellij.docker.compose.suggestions.ComposeSuggestionService
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.yaml.psi.YAMLFile

class AllSuggestionsAction(val yamlFile: YAMLFile, val suggestions: List<ComposeServiceSuggestion>) :
    AnAction(DockerBundle.message("review.suggestions")) {

    override fun actionPerformed(e: AnActionEvent) {
        // Looks up the suggestion service for the file's project on each run, then passes the
        // file's compose view and every stored suggestion in a single call.
        ComposeSuggestionService.getInstance(yamlFile.project)
            .applyMultipleSuggestionsToFile(yamlFile.asComposeFile(), suggestions)
    }
}
