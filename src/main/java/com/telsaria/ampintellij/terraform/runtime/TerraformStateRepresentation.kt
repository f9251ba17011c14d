/*
 * Maps Terraform state JSON onto an object that keeps only its "values" section, through one
 * shared Jackson mapper with Kotlin support. parse turns any parse failure into a logged exception
 * and a null result.
 */
package com.telsaria.ampintellij.terraform.runtime

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException

data class TerraformStateRepresentation @JsonCreator constructor(
        @JsonProperty("values") var values: TerraformValuesRepresentation?
) {
    companion object {
        private val logger = Logger.getInstance(TerraformStateRepresentation::class.java)
        private val objectMapper = ObjectMapper(JsonFactory())
                .registerKotlinModule()
                .apply {
                    // Ignoring unknown properties lets the full state document parse while only
                    // "values" is read; for example "{}" yields an instance whose values is null.
                    disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                }

        fun parse(text: String): TerraformStateRepresentation? {
            // Malformed JSON throws inside runCatching; getOrLogException logs it and returns null
            // instead of propagating.
            return kotlin.runCatching {
                objectMapper.readValue(text, TerraformStateRepresentation::class.java)
            }.getOrLogException(logger)
        }
    }
}
