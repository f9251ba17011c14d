/*
 * Reads the state file Terraform keeps under a configuration's directory and keeps only its
 * backend section.
 */
package com.telsaria.ampintellij.terraform.backends

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import java.io.FileInputStream
import java.io.InputStreamReader
import kotlin.text.Charsets

data class TerraformState @JsonCreator constructor(
    @JsonProperty("backend")
    val backend: TerraformBackendState? = null
) {
    companion object {
        /**
         * Unknown properties are ignored, so every field of the state file other than backend is
         * skipped instead of failing the parse.
         */
        private val objectMapper = ObjectMapper(JsonFactory())
            .registerKotlinModule()
            .apply { disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES) }

        /**
         * Resolves .terraform/terraform.tfstate under the configuration path. It returns null when
         * that path is absent or not a regular file, or when reading or parsing throws, because
         * runCatching turns both I/O and JSON errors into null.
         */
        fun forModule(tfConfiguration: TFConfiguration): TerraformState? {
            val stateFile = tfConfiguration.path.resolve(".terraform/terraform.tfstate").toFile()
                ?: return null
            if (stateFile.exists() && stateFile.isFile) {
                return runCatching {
                    FileInputStream(stateFile).use { fis ->
                        InputStreamReader(fis, Charsets.UTF_8).use { fr ->
                            objectMapper.readValue(fr, TerraformState::class.java)
                        }
                    }
                }.getOrNull()
            }
            return null
        }
    }
}
