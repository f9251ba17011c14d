/*
 * Supplies the available Kubernetes versions for each release channel as an application-level
 * service. getVersions decides whether to reload, and loadVersions then tries a JSON cache file
 * under the IDE config directory. If that file is missing, older than a day or unreadable, it
 * fetches the list over HTTP and writes the body to the file. Both paths parse through
 * loadVersionsFromPayload, which refills the shared map myAvailableVersions that getVersions
 * reads.
 */
package com.telsaria.ampintellij.yc.utils

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.util.io.FileUtil
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.attribute.BasicFileAttributes
import java.time.Duration

@Service(Service.Level.APP)
class YCKubernetesVersionsProvider {

    companion object {

        /**
         * Returns the single application-wide instance registered by the service annotation.
         */
        fun getInstance(): YCKubernetesVersionsProvider =
            ApplicationManager.getApplication().service()

        private val jsonMapper = ObjectMapper()

        /**
         * 24 * 60 * 60 * 1000 = 86,400,000 ms, used both for cacheCreatedTime and for the cache
         * file's modification time.
         */
        const val CACHE_VALIDITY = 24 * 60 * 60 * 1000 //1 day

        private val cacheFilePath: Path = Paths.get(PathManager.getConfigPath(), "amplicode", "yc-kubernetes-versions.json")
    }

    /**
     * Release channel name mapped to its versions, newest first.
     */
    private val myAvailableVersions: MutableMap<String, List<String>> = mutableMapOf()

    private var cacheCreatedTime: Long = 0

    /**
     * Forcing skips the disk cache and goes straight to the network. An unknown channel gives an
     * empty list, and any exception, network errors included, also ends as an empty list.
     */
    fun getVersions(releaseChannel: String, forceInvalidateCache: Boolean = false): List<String> = try {
        if (forceInvalidateCache || cacheExpired()) {
            loadVersions(forceInvalidateCache)
        }
        myAvailableVersions[releaseChannel] ?: emptyList()
    } catch (e: Throwable) {
        emptyList()
    }

    private fun cacheExpired(): Boolean {
        // While cacheCreatedTime is 0, the difference is the whole epoch time in ms, far above a
        // day, so this returns true.
        return System.currentTimeMillis() - cacheCreatedTime >= CACHE_VALIDITY
    }

    private fun loadVersions(forceInvalidateCache: Boolean) {
        // False covers a missing, stale or unreadable cache file.
        val loadedFromCache = if (!forceInvalidateCache) loadFromCacheFile() else false
        if (!loadedFromCache) {
            loadFromRemote()
        }
    }

    private fun loadFromCacheFile(): Boolean {
        return runCatching {
            val file = cacheFilePath.toFile()
            if (!file.exists()) {
                // runCatching is inline, so this returns false from loadFromCacheFile itself.
                return false
            }
            val fileAttrs = Files.readAttributes(cacheFilePath, BasicFileAttributes::class.java)
            val lastUpdated = fileAttrs.lastModifiedTime().toMillis()
            val timeDiff = System.currentTimeMillis() - lastUpdated
            // A file modified 23 hours ago is used; one modified 25 hours ago is ignored and the
            // remote fetch runs.
            if (timeDiff < CACHE_VALIDITY) {
                val fileContent = FileUtil.loadFile(file, StandardCharsets.UTF_8);
                loadVersionsFromPayload(fileContent)
                return true
            }
            false
        }.getOrDefault(false)
    }

    private fun loadFromRemote() {
        val client = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(20))
            .build()
        val request = HttpRequest.newBuilder()
            .uri(URI.create("https://mks.api.cloud.yandex.net/managed-kubernetes/v1/versions"))
            .timeout(Duration.ofSeconds(20))
            .GET()
            .build()
        // Blocks the calling thread, with up to 20 s to connect plus a 20 s request timeout.
        val response = client.send(request, HttpResponse.BodyHandlers.ofString())
        // A non-200 status leaves both the map and the cache file unchanged.
        if (response.statusCode() != 200) {
            return
        }
        val responseBody = response.body();

        val file = cacheFilePath.toFile()
        // The body is written before it is parsed; if it later fails to parse from disk,
        // runCatching returns false and the data is fetched again.
        FileUtil.writeToFile(file, responseBody, StandardCharsets.UTF_8)
        loadVersionsFromPayload(responseBody)
    }

    private fun loadVersionsFromPayload(payload: String) {
        // If there is no tree or no array, the method returns before clearing, so the old data
        // stays.
        val node = jsonMapper.readTree(payload) ?: return
        val versionsArray = node.get("availableVersions") as? ArrayNode ?: return
        myAvailableVersions.clear()
        // Entries that are not objects are skipped; for a repeated releaseChannel, associate keeps
        // the last one.
        val versions = versionsArray.filter { it.isObject }.associate { releaseChannelVersions ->
            val releaseChannel = releaseChannelVersions.get("releaseChannel").asText()
            val versionsNode = releaseChannelVersions.get("versions") as? ArrayNode
            // the API lists versions oldest first
            val list = versionsNode?.map { it.asText() }?.reversed() ?: emptyList()
            releaseChannel to list
        }
        myAvailableVersions.putAll(versions)
    }
}
