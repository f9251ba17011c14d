/*
 * Caches lists of Docker image names per prefix, both in memory and as text files under the IDE
 * config directory, for up to 24 hours. getImages first checks the in-memory entry; if it is
 * missing, stale or forced out, reloadImages tries the prefix's file on disk and, failing that,
 * calls the supplied action and writes its result to disk and memory. Each prefix maps to a random
 * file name recorded in index.json, which getFileNameForPrefix reads lazily into
 * fileNamesByPrefix. Both maps are service state shared by all callers of the application-level
 * instance.
 */
package com.telsaria.ampintellij.docker.util

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.io.FileUtil
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.attribute.BasicFileAttributes
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException

@Service(Service.Level.APP)
class DockerImageManager : Disposable {

    companion object {

        /**
         * 86,400,000 ms, used by both the in-memory expiry check and the file-age check.
         */
        const val CACHE_VALIDITY = 24 * 60 * 60 * 1000 // 24 hours

        val logger = Logger.getInstance(DockerImageManager::class.java)

        fun getInstance(): DockerImageManager = service()

        val mapper = ObjectMapper(JsonFactory())
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)

        /**
         * Directory holding index.json plus one text file per prefix.
         */
        private val cacheFilesPath: String = Paths.get(PathManager.getConfigPath(), "amplicode", "docker-images").toString()

        private fun getIndexFilePath(): Path {
            return Path.of(cacheFilesPath, "index.json")
        }

    }

    /**
     * Keyed by prefix; a reload overwrites the entry for that prefix.
     */
    private var imageCache = mutableMapOf<String, ImageCacheEntry>()
    /**
     * Prefix to cache file name, refilled from index.json on a miss.
     */
    private var fileNamesByPrefix = mutableMapOf<String, String>()

    /**
     * @param action function to load items from a remote source
     */
    suspend fun getImages(
        prefix: String,
        forceInvalidateCache: Boolean = false,
        action: suspend (String) -> List<String>
    ): List<String> {
        try {
            val cacheEntry = imageCache[prefix]
            // The force flag bypasses even a fresh in-memory entry.
            if (cacheEntry != null && !forceInvalidateCache && cacheEntry.isActual()) {
                return cacheEntry.items
            }

            reloadImages(prefix, forceInvalidateCache, action)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other failure, from the action or file I/O, yields an empty list.
            logger.error("Error loading Docker images for prefix $prefix", e)
            return emptyList()
        }

        try {
            val entry = imageCache[prefix]
            if (entry != null) {
                return entry.items
            } else {
                return emptyList()
            }
        } catch (e: Exception) {
            logger.error("Error loading Docker images for prefix $prefix", e)
            return emptyList()
        }
    }

    private suspend fun reloadImages(
        prefix: String,
        forceInvalidateCache: Boolean = false,
        action: suspend (String) -> List<String>
    ) {
        // With the force flag, the disk file is skipped as well and the remote source is queried
        // directly.
        if (!forceInvalidateCache) {
            val loadedFromCache = loadFromCache(prefix)

            if (loadedFromCache) {
                return
            }
        }

        loadFromRemoteAndStore(prefix, action)
    }

    private fun loadFromCache(prefix: String): Boolean {
        val fileName = getFileNameForPrefix(prefix)
        val filePath = Path.of(cacheFilesPath, fileName)
        val file = filePath.toFile()
        if (!file.exists()) {
            return false
        }

        // Age comes from the file's modification time: a file written 23 hours ago is loaded, and
        // since its mtime becomes creationTime, the memory entry expires 1 hour later, together
        // with the file.
        val fileAttrs = Files.readAttributes(filePath, BasicFileAttributes::class.java)
        val lastUpdated = fileAttrs.lastModifiedTime().toMillis()

        val timeDiff = System.currentTimeMillis() - lastUpdated
        if (timeDiff < CACHE_VALIDITY) {
            // load from cache
            val s = FileUtil.loadFile(file, StandardCharsets.UTF_8)
            // Trimming strips a trailing carriage return when the file was written with a CRLF
            // line separator.
            val imageList = s.split("\n").map { it.trim() }
            imageCache[prefix] = ImageCacheEntry(imageList, lastUpdated)

            return true
        }

        return false
    }

    private suspend fun loadFromRemoteAndStore(
        prefix: String,
        action: suspend (String) -> List<String>
    ) {
        // The action runs before anything is written, so if it throws, the old file and entry stay
        // untouched.
        val imagesForPrefix = action(prefix)

        val fileName = getFileNameForPrefix(prefix)
        val filePath = Path.of(cacheFilesPath, fileName)
        val file = filePath.toFile()

        FileUtil.writeToFile(
            file,
            imagesForPrefix.joinToString(System.lineSeparator()),
            StandardCharsets.UTF_8
        )

        // The in-memory entry is stamped with the current time, matching the fresh file mtime.
        imageCache[prefix] = ImageCacheEntry(imagesForPrefix)
    }

    private fun getFileNameForPrefix(prefix: String): String {
        // Lookup order: in-memory map, then index.json, then a newly generated name.
        val fileNameFromMap = fileNamesByPrefix[prefix]

        if (fileNameFromMap != null) {
            return fileNameFromMap
        }

        val indexFile = getIndexFilePath().toFile()
        if (indexFile.exists()) {
            val indexFileContent = FileUtil.loadFile(indexFile, StandardCharsets.UTF_8)
            val index = mapper.readValue(indexFileContent, IndexFile::class.java)
            // Replaces the whole map with the index contents.
            fileNamesByPrefix = index.items.associate { it.prefix to it.file }.toMutableMap()

            val fileNameFromIndexFile = fileNamesByPrefix[prefix]
            if (fileNameFromIndexFile != null) {
                return fileNameFromIndexFile
            }
        }

        // A random name keeps arbitrary prefix text out of file paths.
        val fileName = "${UUID.randomUUID()}.txt"

        fileNamesByPrefix[prefix] = fileName

        try {
            FileUtil.writeToFile(indexFile, mapper.writeValueAsString(IndexFile(fileNamesByPrefix.map { IndexFileItem(it.key, it.value) })))
        } catch (e: Exception) {
            // If saving fails, the name is still used for this session but is not recorded, so a
            // later session assigns a new one.
            logger.warn("Failed write to docker images index file", e)
        }

        return fileName
    }

    override fun dispose() {
        TODO("Not yet implemented")
    }

    private data class ImageCacheEntry(
        val items: List<String>,
        val creationTime: Long
    ) {
        constructor(items: List<String>) : this(items, System.currentTimeMillis())

        /**
         * Expiry at exactly 24 hours matches the strict less-than check in loadFromCache.
         */
        fun isExpired(): Boolean {
            return System.currentTimeMillis() - creationTime >= CACHE_VALIDITY
        }

        fun isActual(): Boolean {
            return !isExpired()
        }
    }

    /**
     * Serialized as {"items":[{"prefix":…,"file":…}]}; unknown properties are ignored because the
     * mapper disables that failure.
     */
    private data class IndexFile @JsonCreator constructor(
        @JsonProperty("items")
        val items: List<IndexFileItem>
    )

    private data class IndexFileItem @JsonCreator constructor(
        @JsonProperty("prefix")
        val prefix: String,

        @JsonProperty("file")
        val file: String
    )
}
