/*
 * Builds image providers whose repositories fetch image names from a Docker Hub search or a
 * registry tag list, and merges their results for a combo box. The load extension reads local
 * images first. It keeps only those matching a repository prefix and removes them from each remote
 * title's set. The repository factories catch and log loader failures and yield an empty list
 * instead.
 */
package com.telsaria.ampintellij.docker.container

import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.util.TagsProvider
import com.intellij.docker.image.DockerImageSearchResultProvider
import com.intellij.openapi.diagnostic.getOrLogException

/**
 * A source of Docker images for a combo box: its repositories, loaded and grouped by repository
 * title.
 */
interface ImageProvider {
    /**
     * Identifies the provider; null when it needs no identity.
     */
    val key: String?
    val repositories: List<ImageRepository>

    fun loadImages(forceInvalidateCache: Boolean = false): Map<String, Set<String>>
}

/**
 * With no providers, every local image is returned unfiltered under the local title; otherwise
 * sets from providers sharing a title are flattened into one.
 */
fun Collection<ImageProvider>.load(forceInvalidateCache: Boolean = false): Map<String, Set<String>> {
    val allLocalImages = LocalImageProvider.INSTANCE.loadImages()
    if(isEmpty()) return mapOf(LocalImageProvider.INSTANCE.title to allLocalImages)

    val allPrefixes = this.flatMap { it.repositories }.map { it.prefix }
    // A local image is kept when it starts with any repository prefix, e.g. prefix "org/app" keeps
    // "org/app:1.0" and drops "other:1.0".
    val localImages = allLocalImages.filter { image -> allPrefixes.any { prefix -> image.startsWith(prefix)  } }.toSet()
    // Subtracting localImages means an image already listed under the local title is not repeated
    // under a remote title.
    val foundImages = this.flatMap { it.loadImages(forceInvalidateCache).entries }
        .groupBy({ it.key }, { it.value.minus(localImages) })
        .mapValues { (_, sets) -> sets.flatten().toSet() }
    return mapOf(LocalImageProvider.INSTANCE.title to localImages) + foundImages
}

fun dockerHubRepository(
    prefix: String,
    title: String = DockerBundle.message("docker.image.combobox.remote")
) = ImageRepository(prefix, title) {
    runCatching {
        val images = mutableSetOf<String>()
        // Searches for the prefix followed by a colon; failed results are skipped through
        // getOrNull, and only names starting with the prefix are collected.
        DockerImageSearchResultProvider.queryAsFlow("$prefix:").collect {
            it.getOrNull()?.forEach {
                if (it.lookupText.startsWith(prefix)) {
                    images.add(it.lookupText)
                }
            }
        }
        images
    }.getOrLogException(RegistryImageProvider.log) ?: emptyList()
}

fun customRegistryRepository(
    prefix: String,
    title: String = DockerBundle.message("docker.image.combobox.remote")
) = ImageRepository(prefix, title) {
    runCatching {
        TagsProvider.getImageTagsList(prefix)
    }.getOrLogException(RegistryImageProvider.log) ?: emptyList()
}

fun imageProvider(
    vararg repositories: ImageRepository,
    key: String? = null,
    exclude: ((String) -> Boolean)? = null
) = RegistryImageProvider(key, repositories.toList(), exclude)

fun dockerHubProvider(
    title: String = DockerBundle.message("docker.image.combobox.remote"),
    prefix: String,
    key : String = prefix,
    exclude: ((String) -> Boolean)? = null
) = RegistryImageProvider(key, listOf(dockerHubRepository(prefix, title)), exclude)


fun customRegistryProvider(
    title: String = DockerBundle.message("docker.image.combobox.remote"),
    prefix: String,
    key: String = prefix,
    exclude: ((String) -> Boolean)? = null
) = RegistryImageProvider(key, listOf(customRegistryRepository(prefix, title)), exclude)

private fun extractVersion(versionString: String): List<Long> {
    // Any string containing "latest" yields the single value Long.MAX_VALUE, which asComparable
    // treats as a marker.
    if (versionString.contains("latest")) return listOf(Long.MAX_VALUE)
    val versionRegex = Regex("(\\d+)")

    return versionRegex.findAll(versionString)
        .map { it.value.toLong() }
        .toList()
}


// Orders version strings from newest to oldest; "latest" ranks highest.
private val comparator: Comparator<String> get() {
    return Comparator<String> { a, b ->
        val first = a
        val second = b

        fun String.asComparable(): String {
            val version = extractVersion(this)
            return if (version.contains(Long.MAX_VALUE)) Long.MAX_VALUE.toString()
            else version.joinToString(".") { it.toString().padStart(5, '0') }
        }

        // Comparing second against first reverses natural order, so higher versions come first.
        second.asComparable().compareTo(first.asComparable())
    }
}
