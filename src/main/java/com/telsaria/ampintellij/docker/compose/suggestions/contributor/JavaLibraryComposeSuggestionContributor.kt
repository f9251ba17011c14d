/*
 * Suggests compose services for Docker image supports whose linked Java library is present in the
 * project's library table, leaving out images the compose file already runs. contributeSuggestions
 * caches the computed list on the YAML file and ties it to the LibraryTableListener modification
 * tracker, so it is rebuilt when that tracker's count changes. calculateSuggestions groups library
 * and image pairs from the LibraryServiceSuggestion extension point by image key, then matches
 * each registered DockerImageSupport against the project's "group:artifact" coordinates. It drops
 * images that already match a merged service and turns the rest into suggestions keyed by library.
 */
package com.telsaria.ampintellij.docker.compose.suggestions.contributor

import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.compose.suggestions.ComposeServiceSuggestion
import com.telsaria.ampintellij.docker.compose.suggestions.ComposeSuggestionContributor
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.util.LibraryUtils
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.libraries.LibraryTablesRegistrar
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import org.jetbrains.yaml.psi.YAMLFile

class JavaLibraryComposeSuggestionContributor : ComposeSuggestionContributor {
    override fun contributeSuggestions(file: YAMLFile): List<ComposeServiceSuggestion> {
        val project = file.project

        // The lambda runs only when no valid cached value exists; the Result pairs the list with
        // the listener, which acts as its dependency.
        return CachedValuesManager.getManager(project).getCachedValue(file) {
            val suggestions = calculateSuggestions(file)
            CachedValueProvider.Result.create(suggestions, LibraryTableListener.getInstance(project))
        }
    }

    override fun skipOnSameImageSupport() = true

    private fun calculateSuggestions(psiFile: YAMLFile): List<ComposeServiceSuggestion> {
        val composeFile = psiFile.asComposeFile()

        val libraries = getProjectLibraries(composeFile.project)

        // We want to have a map indicating which libraries must be linked to which compose service
        val librariesByService = LinkedHashMap<String, MutableList<String>>()
        // Several libraries may share one image key; they keep the extension point's order, which
        // decides the match below.
        for (suggestion in LibraryServiceSuggestion.EP_NAME.extensionList) {
            librariesByService.getOrPut(suggestion.imageKey) { arrayListOf() }.add(suggestion.library)
        }

        // For each image support, the first library in its list that the project has is taken, so
        // only one library per image is reported; images with no list or no matching library are
        // left out.
        val allSuggestedContainers = DockerImageSupport.EP_NAME.extensionList
            .mapNotNull { dockerService -> librariesByService[dockerService.key]?.firstOrNull { it in libraries }?.let { dockerService to it } }
            .toMap()


        val servicesInFile = composeFile.mergedServices.values

        // remove already existing image supports
        val result = LinkedHashMap<DockerImageSupport<*>, String>()
        for ((container, library) in allSuggestedContainers) {
            // An image counts as present when it matches any merged service in the file, so it is
            // not suggested again.
            if (!servicesInFile.any { container.matchesComposeService(it) }) {
                result[container] = library

            }
        }

        return result.map { (imageSupport, lib) ->
            val key = "libraries_${lib}"
            val description = DockerBundle.message("libraries.suggestions.description", lib, imageSupport.info.name)

            ComposeServiceSuggestion(key, imageSupport, description = description)
        }
    }

    private fun getProjectLibraries(project: Project): Set<String> {
        val libraryIterator = LibraryTablesRegistrar.getInstance().getLibraryTable(project).libraryIterator
        return libraryIterator
            .asSequence()
            .mapNotNull { LibraryUtils.extractCoordinates(it) }
            .mapNotNull {
                // Coordinates such as "org.postgresql:postgresql:42.7.1" become
                // "org.postgresql:postgresql", so any version matches; entries with fewer than two
                // parts are dropped and duplicates collapse in the set.
                val coordinatesSplit = it.split(":")
                if (coordinatesSplit.size >= 2) {
                    coordinatesSplit[0] + ":" + coordinatesSplit[1]
                } else {
                    null
                }
            }
            .toSet()
    }
}
