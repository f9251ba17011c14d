/*
 * An extension point through which plugins supply service suggestions for a YAML compose file.
 * ComposeSuggestionService asks each registered contributor in turn.
 */
package com.telsaria.ampintellij.docker.compose.suggestions

import com.intellij.openapi.extensions.ExtensionPointName
import org.jetbrains.yaml.psi.YAMLFile

interface ComposeSuggestionContributor {

    fun contributeSuggestions(file: YAMLFile): List<ComposeServiceSuggestion>

    /**
     * When true, this contributor's suggestions are dropped if their image support key was already
     * kept from an earlier contributor.
     */
    fun skipOnSameImageSupport(): Boolean = false

    companion object {
        val EP_NAME = ExtensionPointName<ComposeSuggestionContributor>("com.telsaria.ampintellij.docker.compose.suggestionContributor")
    }
}
