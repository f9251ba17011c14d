package com.telsaria.ampintellij.docker.images

import com.telsaria.ampintellij.docker.common.image.DockerRegistryAuthProvider
import com.telsaria.ampintellij.docker.common.image.DockerRegistryClient
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.registry.DockerRegistryAuthProviderEP
import java.util.Comparator

/**
 * Builds a repository whose tag list is fetched lazily by the trailing lambda, so no registry call
 * happens until the repository asks for tags.
 */
internal fun remoteImageRepository(prefix: String,
                                   title: String = DockerBundle.message("docker.image.combobox.remote"),
                                   exclude: ((String) -> Boolean)? = null,
                                   comparator: Comparator<String> = ImageRepository.defaultComparator(null),
                                   latestImageProvider: ImageRepository.LatestImageProvider = ImageRepository.defaultLatestImageProvider(null)
): RemoteImageRepository {
  return RemoteImageRepository(prefix, title, exclude, comparator, latestImageProvider) {
    // A new registry client is created on every fetch, using the registered auth provider
    // extension cast to the common provider type.
    val dockerRegistryClient = DockerRegistryClient(prefix, DockerRegistryAuthProviderEP.getInstance() as DockerRegistryAuthProvider)
    // A null tag list from the registry becomes an empty list, so callers never see null for an
    // unreachable or empty repository.
    dockerRegistryClient.imageTagsList ?: listOf()
  }
}

/**
 * Unlike the remote variant, the prefix may be null here.
 */
internal fun localImageRepository(prefix: String?,
                                  title: String = LocalImageProvider.TITLE,
                                  exclude: ((String) -> Boolean)? = null,
                                  comparator: Comparator<String> = ImageRepository.defaultComparator(null),
                                  latestImageProvider: ImageRepository.LatestImageProvider = ImageRepository.defaultLatestImageProvider(null)
): LocalImageRepository {
  return LocalImageRepository(prefix, title, exclude, comparator, latestImageProvider)
}
