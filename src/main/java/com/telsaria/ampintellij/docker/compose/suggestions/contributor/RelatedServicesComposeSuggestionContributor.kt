/*
 * Builds compose service suggestions for a YAML file by grouping its merged services by image
 * support key and passing each service, with that grouping, to the subclass's getRelatedServices.
 * Whole-file results are cached on the file and recomputed when the file changes. The
 * single-service variant recomputes without caching. Unless a subclass opts out, suggestions
 * sharing an image support key are collapsed to one.
 */
package com.telsaria.ampintellij.docker.compose.suggestions.contributor

import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.compose.suggestions.ComposeServiceSuggestion
import com.telsaria.ampintellij.docker.compose.suggestions.ComposeSuggestionContributor
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.intellij.openapi.util.Key
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import org.jetbrains.yaml.psi.YAMLFile

abstract class RelatedServicesComposeSuggestionContributor : ComposeSuggestionContributor {

    /**
     * The key is named after the runtime subclass, so each concrete contributor keeps its own
     * cache entry on the same file.
     */
    private val cacheKey = Key.create<CachedValue<List<ComposeServiceSuggestion>>>(javaClass.canonicalName)

    override fun contributeSuggestions(file: YAMLFile): List<ComposeServiceSuggestion> {
        return CachedValuesManager.getManager(file.project).getCachedValue(file, cacheKey, CachedValueProvider {
            val suggestions = calculateSuggestions(file)
            CachedValueProvider.Result.create(suggestions, file)
        }, false)
    }

    private fun calculateSuggestions(file: YAMLFile): List<ComposeServiceSuggestion> {
        val composeFile = file.asComposeFile()
        val serviceDescriptors = composeFile.mergedServices.values
        // For example, a and b with key "postgres" and c with none give {"postgres": [a, b]}; c is
        // left out of the map but still gets its own getRelatedServices call.
        val servicesByImageSupport = serviceDescriptors
                .mapNotNull { descriptor -> descriptor.imageSupport?.let { it.key to descriptor } }
                .groupBy { it.first }
                .mapValues { entry -> entry.value.map { it.second } }
        val suggestions = serviceDescriptors.flatMap { getRelatedServices(it, servicesByImageSupport) }
        // distinctBy keeps the first suggestion seen for each key.
        return if (isUniqueForEachService()) suggestions else suggestions.distinctBy { it.imageSupport.key }

    }

    fun calculateSuggestionsForService(serviceName: String, file: YAMLFile): List<ComposeServiceSuggestion> {
        val composeFile = file.asComposeFile()
        val serviceDescriptors = composeFile.mergedServices.values
        val servicesByImageSupport = serviceDescriptors
                .mapNotNull { descriptor -> descriptor.imageSupport?.let { it.key to descriptor } }
                .groupBy { it.first }
                .mapValues { entry -> entry.value.map { it.second } }
        // An unknown service name yields an empty list.
        return serviceDescriptors.firstOrNull{ it.name == serviceName }?.let { getRelatedServices(it, servicesByImageSupport) } ?: emptyList()
    }

    /**
     * Overriding this to return true keeps every suggestion, duplicates included.
     */
    open fun isUniqueForEachService(): Boolean {
        return false
    }

    abstract fun getRelatedServices(service: ComposeServiceDescriptor, servicesByImageSupport: Map<String, List<ComposeServiceDescriptor>>): List<ComposeServiceSuggestion>

}
