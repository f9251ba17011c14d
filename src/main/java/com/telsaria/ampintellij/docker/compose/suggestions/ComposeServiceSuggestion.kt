/*
 * Describes one Docker service that can be suggested for a Compose file: its suggestion key, the
 * image support that supplies the display name and icon, and an optional name, dialog customizer
 * and description. toAction binds the suggestion to a given Compose file as a
 * ComposeServiceSuggestionAction, passing its text and the image's icon.
 */
package com.telsaria.ampintellij.docker.compose.suggestions

import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.DockerServiceConfigurationDialog
import com.telsaria.ampintellij.docker.msg.DockerBundle

open class ComposeServiceSuggestion(
    val suggestionKey: String,
    val imageSupport: DockerImageSupport<*>,
    val name: String? = null,
    val dialogCustomizer: ((DockerServiceConfigurationDialog<*>) -> Unit)? = null,
    val actionText: String = DockerBundle.message("suggestions.add.service", imageSupport.info.name),
    val description: String = "") {
    /**
     * Looks up the image support with DockerImageSupport.withKey. This constructor takes no
     * actionText, so actionText always gets the default message built from that image's name.
     */
    constructor(suggestionKey: String,
                key: String,
                name: String? = null,
                dialogCustomizer: ((DockerServiceConfigurationDialog<*>) -> Unit)? = null,
                description: String = "") : this(suggestionKey,
                                                 imageSupport = DockerImageSupport.withKey(key),
                                                 name = name,
                                                 dialogCustomizer = dialogCustomizer,
                                                 description = description)

    fun toAction(composeFile: ComposeFile): ComposeServiceSuggestionAction {
        return ComposeServiceSuggestionAction(composeFile,
                                              this,
                                              actionText,
                                              icon = imageSupport.info.icon)
    }
}
