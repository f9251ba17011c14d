/*
 * Image repositories backed by a remote registry, plus factory functions that build remote and
 * local repositories with default titles, comparators and latest-image providers. A remote
 * repository loads its images through DockerImageManager, keyed by its prefix and handed the
 * supplied provider lambda along with the forceInvalidateCache flag.
 */
package com.telsaria.ampintellij.docker.images

import java.util.Comparator
import com.telsaria.ampintellij.docker.common.image.DockerRegistryAuthProvider
import com.telsaria.ampintellij.docker.common.image.DockerRegistryClient
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.registry.DockerRegistryAuthProviderEP

open class RemoteImageRepository(
    val prefix: String,
    title: String,
    exclude: ((String) -> Boolean)? = null,
    comparator: Comparator<String> = defaultComparator(null),
    latestImageProvider: LatestImageProvider = defaultLatestImageProvider(null),
    val provider: suspend () -> Collection<String>
) : ImageRepository(title, exclude, comparator, latestImageProvider) {

    /**
     * Unlike the local repository, the prefix is required here, so only the bare name or the name
     * followed by a colon and a tag matches.
     */
    override fun matches(image: String) = image == prefix || image.startsWith("$prefix:")

    override suspend fun doLoadImages(forceInvalidateCache: Boolean): List<String> {
        // The provider lambda goes to DockerImageManager with the prefix and the cache flag, and
        // it decides whether the lambda runs.
        return DockerImageManager.getInstance().getImages(prefix, forceInvalidateCache = forceInvalidateCache) {
            provider().toList()
        }
    }
}

internal fun remoteImageRepository(prefix: String,
                                   title: String = DockerBundle.message("docker.image.combobox.remote"),
                                   exclude: ((String) -> Boolean)? = null,
                                   comparator: Comparator<String> = ImageRepository.defaultComparator(null),
                                   latestImageProvider: ImageRepository.LatestImageProvider = ImageRepository.defaultLatestImageProvider(null)
): RemoteImageRepository {
  // The registry client is built inside the lambda, so each call to the provider creates a new
  // one, and a null tag list becomes an empty list.
  return RemoteImageRepository(prefix, title, exclude, comparator, latestImageProvider) {
    val dockerRegistryClient = DockerRegistryClient(prefix, DockerRegistryAuthProviderEP.getInstance() as DockerRegistryAuthProvider)
    dockerRegistryClient.imageTagsList ?: listOf()
  }
}

/**
 * The prefix here is nullable, and null lists every local image.
 */
internal fun localImageRepository(prefix: String?,
                                  title: String = LocalImageProvider.TITLE,
                                  exclude: ((String) -> Boolean)? = null,
                                  comparator: Comparator<String> = ImageRepository.defaultComparator(null),
                                  latestImageProvider: ImageRepository.LatestImageProvider = ImageRepository.defaultLatestImageProvider(null)
): LocalImageRepository {
  return LocalImageRepository(prefix, title, exclude, comparator, latestImageProvider)
}
