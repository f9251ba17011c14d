/*
 * Image repository over the local Docker daemon, loading through LocalImageProvider with the same
 * prefix and ignoring the cache flag.
 */
package com.telsaria.ampintellij.docker.images

import java.util.Comparator

class LocalImageRepository(
    val prefix: String?,
    title: String,
    exclude: ((String) -> Boolean)? = null,
    comparator: Comparator<String> = defaultComparator(null),
    latestImageProvider: LatestImageProvider = defaultLatestImageProvider(null)
) : ImageRepository(title, exclude, comparator, latestImageProvider) {

    /**
     * Prefix "redis" matches "redis:7" but not "redis-stack".
     */
    override fun matches(image: String) = prefix == null || image == prefix || image.startsWith("$prefix:")

    override suspend fun doLoadImages(forceInvalidateCache: Boolean): List<String> {
        return LocalImageProvider.withPrefix(prefix).loadImages().toList()
    }
}
