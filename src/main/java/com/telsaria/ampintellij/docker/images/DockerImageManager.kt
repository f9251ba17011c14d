/*
 * Caches Docker image name lists per prefix for the whole application, in memory and in a file
 * cache under the IDE config directory. getImages checks the memory entry first, then reloadImages
 * tries the file cache, and only then calls the caller's loader and writes its result to disk. Any
 * failure other than cancellation is logged and answered from DockerImageMetadata's list for the
 * prefix, or an empty list.
 */
package com.telsaria.ampintellij.docker.images

import com.telsaria.ampintellij.docker.common.image.DockerImageFileCache
import com.telsaria.ampintellij.docker.common.image.DockerImageMetadata
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import java.nio.file.Paths
import kotlin.coroutines.cancellation.CancellationException

@Service(Service.Level.APP)
class DockerImageManager : Disposable.Default {
    private val fileCache: DockerImageFileCache
    /**
     * Keyed by prefix and filled both from disk and from fresh stores, so an entry may be stale
     * until isActual is checked.
     */
    private var imageCache: MutableMap<String, DockerImageFileCache.ImageCacheEntry>

    init {
        imageCache = LinkedHashMap()
        fileCache = DockerImageFileCache(
            Paths.get(PathManager.getConfigPath(), "amplicode", "docker-images").toString()
        )
    }

    suspend fun getImages(
        prefix: String,
        forceInvalidateCache: Boolean = false,
        action: suspend (prefix: String) -> List<String>
    ): List<String> {
        val items = runCatching {
            val cacheEntry = imageCache[prefix]
            if (cacheEntry != null && !forceInvalidateCache && cacheEntry.isActual) {
                cacheEntry.items
            } else {
                reloadImages(prefix, forceInvalidateCache, action)
            }
        }.getOrElse {
            // runCatching also catches coroutine cancellation, so it is rethrown here to let the
            // caller's cancellation propagate instead of becoming a fallback.
            if (it is CancellationException) throw it
            LOG.warn("Error loading Docker images for prefix $prefix", it)
            null
        }

        return items
            ?: DockerImageMetadata.getImageList(prefix)
            ?: emptyList()
    }

    private suspend fun reloadImages(
        prefix: String,
        forceInvalidateCache: Boolean = false,
        action: suspend (prefix: String) -> List<String>
    ): List<String>? {
        // A forced reload skips the disk lookup entirely; otherwise the disk entry is copied into
        // memory first and used only if it is still actual.
        val doLoadFromCache = !forceInvalidateCache && loadFromFileCache(prefix) &&
            imageCache[prefix]?.isActual == true
        if (doLoadFromCache) {
            return imageCache[prefix]?.items
        } else {
            val images = action(prefix)
            // A null from store leaves the memory entry as it was and makes getImages fall back to
            // the metadata list.
            val cache = fileCache.store(prefix, images) ?: return null
            imageCache[prefix] = cache
            return cache.items
        }
    }

    private fun loadFromFileCache(prefix: String): Boolean {
        val cache = fileCache.getEntry(prefix) ?: return false
        imageCache[prefix] = cache
        return true
    }

    companion object {
        private val LOG = Logger.getInstance(DockerImageManager::class.java)

        fun getInstance() = service<DockerImageManager>()
    }
}
