/*
 * Loads the module list that Terraform records under a configuration's .terraform directory, using
 * one shared Jackson mapper with Kotlin support. Callers get null rather than an exception
 * whenever that state cannot be read.
 */
package com.telsaria.ampintellij.terraform.model.internal

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.telsaria.ampintellij.terraform.model.TFConfiguration

// .terraform/modules/modules.json
data class TFModulesState @JsonCreator constructor(
        @JsonProperty("Modules")
        val modules: List<TFModuleState>? = null
) {
    companion object {
        private val objectMapper = ObjectMapper(JsonFactory()).apply {
            registerKotlinModule()
            // Extra fields in the file are ignored, so they do not make parsing fail.
            disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        }

        fun of(tfConfiguration: TFConfiguration): TFModulesState? {
            val stateFile = tfConfiguration.path.resolve(".terraform/modules/modules.json").toFile()
            // A missing path or a directory yields null, and runCatching turns any read or parse
            // error into null as well.
            return if (stateFile.exists() && stateFile.isFile) {
                runCatching {
                    stateFile.inputStream().reader().use {
                        objectMapper.readValue(it, TFModulesState::class.java)
                    }
                }.getOrNull()
            } else {
                null
            }
        }
    }
}
