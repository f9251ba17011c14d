/*
 * Fetches image names for this prefix through DockerImageManager, handing it the provider as the
 * source, and returns them sorted by the comparator.
 */
package com.telsaria.ampintellij.docker.container

import com.telsaria.ampintellij.docker.util.DockerImageManager

class ImageRepository(
    val prefix: String,
    val title: String,
    val provider: suspend () -> Collection<String>,
) {
    suspend fun loadImages(forceInvalidateCache: Boolean): Set<String> {
        val images = DockerImageManager.getInstance()
            .getImages(prefix, forceInvalidateCache) { provider().toList() }

        // toSet keeps the sorted order and drops duplicates.
        return images
            .sortedWith(comparator)
            .toSet()
    }
}
