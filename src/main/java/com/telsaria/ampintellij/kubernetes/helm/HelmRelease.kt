/*
 * Models one Helm release record read from JSON whose keys match the annotated property names. The
 * companion's shared mapper turns a JSON array of such records into a list.
 */
package com.telsaria.ampintellij.kubernetes.helm

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule

data class HelmRelease @JsonCreator constructor(
    @JsonProperty("name")
    var name: String? = null,

    @JsonProperty("namespace")
    var namespace: String? = null,

    @JsonProperty("revision")
    var revision: String? = null,

    @JsonProperty("updated")
    var updated: String? = null,

    @JsonProperty("status")
    var status: String? = null,

    @JsonProperty("chart")
    var chart: String? = null,

    @JsonProperty("app_version")
    var appVersion: String? = null
) {
    companion object {
        /**
         * The mapper is built once and reused by every parseList call. Because unknown-property
         * failure is disabled, JSON fields the class does not declare are skipped instead of
         * raising an error.
         */
        private val objectMapper = ObjectMapper(JsonFactory())
            .registerKotlinModule()
            .apply { disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES) }

        /**
         * Expects a top-level JSON array. The anonymous TypeReference keeps the element type, so
         * each entry becomes a HelmRelease rather than a map. Keys absent from an entry keep their
         * null defaults.
         */
        fun parseList(text: String): List<HelmRelease> =
            objectMapper.readValue(text, object : TypeReference<List<HelmRelease>>() {})
    }
}
