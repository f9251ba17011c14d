package com.telsaria.ampintellij.docker.images

import java.util.Comparator

open class RemoteImageRepository(
    val prefix: String,
    title: String,
    exclude: ((String) -> Boolean)? = null,
    comparator: Comparator<String> = defaultComparator(null),
    latestImageProvider: LatestImageProvider = defaultLatestImageProvider(null),
    val provider: suspend () -> Collection<String>
) : ImageRepository(title, exclude, comparator, latestImageProvider) {

    /**
     * Matches the bare prefix or prefix plus a colon-separated tag, so "app" does not match
     * "app-web".
     */
    override fun matches(image: String) = image == prefix || image.startsWith("$prefix:")

    override suspend fun doLoadImages(forceInvalidateCache: Boolean): List<String> {
        // The manager is keyed by prefix, and provider is called only when it needs fresh data or
        // forceInvalidateCache is set.
        return DockerImageManager.getInstance().getImages(prefix, forceInvalidateCache = forceInvalidateCache) {
            provider().toList()
        }
    }
}
