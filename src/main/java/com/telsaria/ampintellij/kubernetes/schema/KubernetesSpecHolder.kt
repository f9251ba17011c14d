/*
 * Holds parsed Kubernetes API specs as an application-level service, keyed by version string. A
 * spec is read on first request from a bundled swagger.json resource, parsed with Jackson and
 * wrapped in KubernetesSpec, then cached so later calls reuse it. Failed loads return null and are
 * not cached, so the next call for that version tries again.
 */
package com.telsaria.ampintellij.kubernetes.schema

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.util.ReflectionUtil
import java.io.InputStreamReader

@Service(Service.Level.APP)
class KubernetesSpecHolder {

    private val specsByVersion: MutableMap<String, KubernetesSpec> = mutableMapOf()

    /**
     * Get Kubernetes API schema. Loads it from internal resources if needed
     *
     * @param version [KubernetesSpec] version to load
     * @return [KubernetesSpec] by [version] or null if unable to parse or find that version
     */
    fun getSchema(version: String? = null): KubernetesSpec? {
        // A null version falls back to LATEST_VERSION, which is "1.30" with the list below.
        val actualVersion = version ?: LATEST_VERSION
        // Only successful parses are stored, so a missing or broken version is looked up again on
        // every call.
        if (!specsByVersion.containsKey(actualVersion)) {
            val spec = loadOpenApiSpec(actualVersion)
                ?: return null
            specsByVersion[actualVersion] = KubernetesSpec(spec)
        }
        return specsByVersion[actualVersion]
    }

    private fun loadOpenApiSpec(version: String): KubernetesOpenApiSpec? {
        // The resource is found through the class loader of the class that
        // ReflectionUtil.getGrandCallerClass reports; if there is no such class or its loader is
        // null, nothing is loaded.
        val invokingClass = ReflectionUtil.getGrandCallerClass() ?: return null
        val classLoader = invokingClass.classLoader ?: return null
        // For version "1.30" this reads
        // com/telsaria/ampintellij/kubernetes/schemas/1.30/swagger.json; a missing resource gives
        // null, and a parse error is logged and also gives null.
        return classLoader.getResourceAsStream("com/telsaria/ampintellij/kubernetes/schemas/$version/swagger.json")?.use { inputStream ->
            runCatching { InputStreamReader(inputStream, Charsets.UTF_8).use { objectMapper.readValue(it, KubernetesOpenApiSpec::class.java) } }.getOrLogException(logger)
        }
    }

    companion object {
        private val logger = Logger.getInstance(KubernetesSpecHolder::class.java)

        val PROVIDED_VERSIONS = listOf(
                "1.15",
                "1.16",
                "1.17",
                "1.18",
                "1.19",
                "1.20",
                "1.21",
                "1.22",
                "1.23",
                "1.24",
                "1.25",
                "1.26",
                "1.27",
                "1.28",
                "1.29",
                "1.30",
        )
        /**
         * Taken from the end of the list, so new versions must be appended in ascending order.
         */
        val LATEST_VERSION = PROVIDED_VERSIONS.last()

        private val objectMapper = ObjectMapper(JsonFactory()).registerKotlinModule().also {
            // Unknown JSON fields are skipped, so the model classes need map only the properties
            // they use.
            it.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        }

        fun getInstance(): KubernetesSpecHolder = ApplicationManager.getApplication().service()
    }
}
