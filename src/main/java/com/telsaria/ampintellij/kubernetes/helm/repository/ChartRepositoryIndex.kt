/*
 * Holds a repository index as Jackson reads it, and owns the one mapper that both the HTTP client
 * and the file cache use.
 */
package com.telsaria.ampintellij.kubernetes.helm.repository

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.fasterxml.jackson.module.kotlin.registerKotlinModule

/**
 * A chart repository's index (its index.yaml): every version of every chart, by chart name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ChartRepositoryIndex(
    val entries: Map<String, List<ChartMetadata>> = emptyMap(),
) {
    /**
     * The Kotlin module lets Jackson build the data classes through their constructors, so missing
     * keys take the declared defaults. Sharing one mapper for writing and reading keeps a stored
     * index in the same YAML form it is read back in.
     */
    companion object {
        /**
         * Reads YAML (and so JSON), ignoring the keys the classes don't name.
         */
        val mapper: ObjectMapper = ObjectMapper(YAMLFactory()).registerKotlinModule()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
    }
}
