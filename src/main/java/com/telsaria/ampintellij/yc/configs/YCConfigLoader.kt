/*
 * Resolves a service's config by trying the disk cache first, then an HTTP fetch, then a bundled
 * classpath resource. The first stream found is parsed by Jackson into the requested class,
 * ignoring unknown JSON fields. A successful fetch is written to the cache and reread from it, so
 * later calls within a day skip the network.
 */
package com.telsaria.ampintellij.yc.configs

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.intellij.openapi.application.PathManager
import java.io.IOException
import java.io.InputStream
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Paths

object YCConfigLoader {
    private val objectMapper: ObjectMapper = ObjectMapper(JsonFactory())
        .registerKotlinModule()
        .apply { disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES) }
    private val httpClient = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
    private val fileCache = YCConfigFileCache(
        Paths.get(PathManager.getConfigPath(), "amplicode", "yc", "configs")
            .toString()
    )

    /**
     * Reified wrapper that turns a missing config into an IllegalStateException instead of
     * returning null.
     */
    inline fun <reified T : Any> loadConfig(service: String): T {
        return loadConfig(service, T::class.java)
            ?: throw IllegalStateException("YC Config not found for $service")
    }

    fun <T> loadConfig(service: String, configClass: Class<T>): T? {
        // The elvis chain stops at the first non-null stream; when all three sources give null,
        // the method returns null.
        val rawConfig = fileCache.getForService(service) ?: loadRawConfigFromRemote(service)
        ?: loadRawConfigFromResources(service)
        ?: return null
        // use closes the stream after parsing, whichever source opened it.
        return rawConfig.use { config -> objectMapper.readValue(config, configClass) }
    }

    private fun loadRawConfigFromRemote(service: String): InputStream? {
        val request = HttpRequest.newBuilder()
            .uri(URI.create("https://yandex.cloud/api/prices/$service/config?installationCode=ru&lang=ru"))
            .GET()
            .build()
        // A network failure falls through to the bundled resource.
        val response = try {
            httpClient.send(request, HttpResponse.BodyHandlers.ofInputStream())
        } catch (e: IOException) {
            return null
        }
        // Any other status, such as 404 or 500, counts as absent and returns null, which moves on
        // to the bundled resource.
        if (response.statusCode() == 200) {
            // The body is read in full, written to disk, then reopened from the cache, so the caller
            // always reads the stored copy.
            val body = try {
                response.body().use { it.readAllBytes() }
            } catch (e: IOException) {
                return null
            }
            fileCache.store(service, body.inputStream())
            return fileCache.getForService(service)
        }
        return null
    }

    private fun loadRawConfigFromResources(service: String): InputStream? = javaClass
        .classLoader
        .getResourceAsStream("com/telsaria/ampintellij/yc/configs/$service.json")
}
