/*
 * Persists registry image lists on disk so they survive restarts. store writes a list and the
 * current time as JSON to a file named after the prefix. getEntry reads it back, and the caller
 * checks isActual to decide whether to reload. A read or write failure gives null instead of an
 * exception.
 */
package com.telsaria.ampintellij.docker.common.image

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.TimeUnit

/**
 * Keeps the image lists loaded per prefix in files under [directory] (one JSON file a prefix),
 * with the time they were loaded, so they outlive the IDE session.
 */
class DockerImageFileCache(directory: String) {
    private val root: Path = Paths.get(directory)
    private val mapper = ObjectMapper()

    /**
     * A cached image list; it is actual for a day after it was loaded.
     */
    class ImageCacheEntry(val items: List<String>, val timestamp: Long) {
        // True for less than 24 hours after timestamp; an entry read without a timestamp gets 0
        // and is never actual.
        val isActual: Boolean
            get() = System.currentTimeMillis() - timestamp < TTL_MILLIS
    }

    /**
     * The stored entry of the prefix; null when none is stored or it can't be read.
     */
    fun getEntry(prefix: String): ImageCacheEntry? = runCatching {
        val file = fileOf(prefix)
        // This return leaves getEntry directly, so a missing file gives null.
        if (!Files.isRegularFile(file)) return null
        val stored: Map<String, Any?> = mapper.readValue(file.toFile())
        // A file without an items list is treated like a missing one.
        val items = (stored["items"] as? List<*>)?.map { it.toString() } ?: return null
        ImageCacheEntry(items, (stored["timestamp"] as? Number)?.toLong() ?: 0L)
    }.getOrNull()

    /**
     * Stores the images of the prefix as loaded now; null when the file can't be written, or when
     * nothing was loaded (a registry out of reach), so the bundled list stands in.
     */
    fun store(prefix: String, images: List<String>): ImageCacheEntry? = if (images.isEmpty()) null else runCatching {
        val entry = ImageCacheEntry(images, System.currentTimeMillis())
        // The directory is created on the first store.
        Files.createDirectories(root)
        mapper.writeValue(fileOf(prefix).toFile(), mapOf("items" to entry.items, "timestamp" to entry.timestamp))
        entry
    }.getOrNull()

    /**
     * Characters other than letters, digits, dot, underscore and hyphen become "_". So
     * "bitnami/redis" is stored as "bitnami_redis.json", and the file name never contains a path
     * separator.
     */
    private fun fileOf(prefix: String): Path = root.resolve(prefix.replace(Regex("[^A-Za-z0-9._-]"), "_") + ".json")

    companion object {
        private val TTL_MILLIS = TimeUnit.DAYS.toMillis(1)
    }
}
