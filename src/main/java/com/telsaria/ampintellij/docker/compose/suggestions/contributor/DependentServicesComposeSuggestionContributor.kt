/*
 * Suggests additional compose services for a service based on image-key pairs contributed through
 * an extension point. The lookup from image key to suggested keys is built once per instance.
 * getRelatedServices reads it for the service's image, drops keys already present among the file's
 * services and turns the rest into suggestions.
 */
package com.telsaria.ampintellij.docker.compose.suggestions.contributor

import com.telsaria.ampintellij.docker.compose.suggestions.ComposeServiceSuggestion
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.msg.DockerBundle

class DependentServicesComposeSuggestionContributor : RelatedServicesComposeSuggestionContributor() {

    /**
     * Maps an image key to every image key suggested alongside it; several extensions for the same
     * image are merged in registration order.
     */
    val dependentServices = DependentServiceSuggestion.EP_NAME.extensionList
        .groupBy { it.forImage }
        .mapValues { (_, items) -> items.map { it.suggestedImageKey } }

    override fun getRelatedServices(
        service: ComposeServiceDescriptor,
        servicesByImageSupport: Map<String, List<ComposeServiceDescriptor>>
    ): List<ComposeServiceSuggestion> {
        // Services without a recognised image support get no dependent suggestions.
        val imageSupport = service.imageSupport ?: return emptyList()
        val key = imageSupport.key
        // A suggested key is dropped when servicesByImageSupport already has an entry for it, so
        // nothing already in the file is offered again.
        return dependentServices[key]
            ?.filterNot { servicesByImageSupport.keys.contains(it) }
            .orEmpty()
            .mapNotNull {
                (DockerImageSupport.withKeyOrNull(it)) ?.let { support ->
                    ComposeServiceSuggestion(
                        suggestionKey = "dependent_$it",
                        imageSupport = support,
                        description = DockerBundle.message(
                            "dependent.suggestions.description",
                            imageSupport.info.name,
                            support.info.name
                        )
                    )
                }
            }
    }
}
