/*
 * Lists the local Docker daemon's non-dangling images as tag names, plus repo digests for untagged
 * images, optionally narrowed to a name prefix; any failure is logged and yields an empty set.
 */
package com.telsaria.ampintellij.docker.images

import com.telsaria.ampintellij.docker.client.DockerClientProvider
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.openapi.diagnostic.logger

class LocalImageProvider private constructor(private val prefixes: List<String> = emptyList()) {

    companion object {
        val TITLE: String = DockerBundle.message("docker.image.combobox.local")
        val INSTANCE: LocalImageProvider = LocalImageProvider()
        private val LOGGER = logger<LocalImageProvider>()

        /**
         * A null prefix gives an empty prefix list, which turns filtering off.
         */
        fun withPrefix(prefix: String?): LocalImageProvider {
            return LocalImageProvider(prefix?.let { listOf(it) } ?: emptyList())
        }
    }

    fun loadImages(): Set<String> {
        return runCatching {
            // The client is closed by use once the list arrives, and sorting by creation time
            // keeps the newest images first in the insertion-ordered result set.
            val taggedImages = DockerClientProvider.getInstance().createLocalDockerClient().use { client ->
                client.listImagesCmd().withDanglingFilter(false).exec()
            }.sortedByDescending { it.created }//newest images first

            // With prefix "nginx:", trimmed to "nginx", tag "nginx:1.25" matches but
            // "nginx-extra:1" does not; once any tag matches, all of that image's tags are kept.
            val result = taggedImages.filter { image -> image.repoTags != null && (prefixes.isEmpty() || image.repoTags.any { tag -> prefixes.any { prefix -> tag == prefix.trimEnd(':') || tag.startsWith(prefix.trimEnd(':') + ":") } }) }//filter images
                .flatMap { image -> image.repoTags!!.toSet() }
                .toSet()
                .plus(
                    taggedImages.filter { image -> image.repoDigests != null && image.repoTags.isNullOrEmpty() && (prefixes.isEmpty() || image.repoDigests.any { digest -> prefixes.any { prefix -> digest.startsWith(prefix) } }) }//filter images
                        .flatMap { image -> image.repoDigests.toSet() }
                        .toSet()
                )
            result
        }
            .onFailure { LOGGER.warn("Error loading local Docker images", it) }
            .getOrElse { emptySet() }
    }
}
