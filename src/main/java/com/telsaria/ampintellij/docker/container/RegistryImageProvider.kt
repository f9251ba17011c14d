/*
 * Collects image names from each repository, drops those the exclude filter rejects, and maps
 * every repository title to its sorted image set, blocking the caller until all loads finish.
 */
package com.telsaria.ampintellij.docker.container

import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.toSet

/**
 * Loads images from the given repositories and groups them by repository title.
 */
class RegistryImageProvider(
    override val key: String? = null,
    override val repositories: List<ImageRepository>,
    val exclude: ((String) -> Boolean)? = null
) : ImageProvider {

    companion object {
        val log = Logger.getInstance(ImageProvider::class.java)
    }

    override fun loadImages(forceInvalidateCache: Boolean): Map<String, Set<String>> = runBlocking {
        // Merged flows arrive in any order, so sortedBy indexOf restores list order; repositories
        // sharing a title have their images pooled into one set.
        val repositories =
            repositories
                .map { flow { emit(it to it.loadImages(forceInvalidateCache)) } }
                .merge()
                .toSet()
                .sortedBy { this@RegistryImageProvider.repositories.indexOf(it.first) }
                .flatMap { p -> p.second.filter { exclude?.invoke(it) != true }.map { p.first.title to it } }
                .groupBy({ it.first }, { it.second })
                .mapValues { (_, v) -> v.sortedWith(comparator).toSet() }
        repositories
    }

}
