/*
 * Models a source of Docker image names with a title, an optional exclusion filter, an ordering
 * and a rule for picking the newest image. Subclasses supply matches and doLoadImages; loadImages
 * wraps the latter, dropping excluded and duplicate names, sorting with the comparator and logging
 * any failure as an empty list. The companion builds the default version-based comparator and
 * latest-image picker.
 */
package com.telsaria.ampintellij.docker.images

import com.telsaria.ampintellij.docker.container.util.SemanticVersionUtil
import com.telsaria.ampintellij.docker.container.util.extractSemanticVersion
import com.telsaria.ampintellij.docker.container.util.isStrictSemanticVersion
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException

abstract class ImageRepository(
    val title: String,
    val exclude: ((String) -> Boolean)? = null,
    val comparator: Comparator<String> = defaultComparator(),
    val latestImageProvider: LatestImageProvider = defaultLatestImageProvider()
) {
    fun interface LatestImageProvider {
        fun findLatest(images: List<String>): String?
    }

    abstract fun matches(image: String): Boolean

    abstract suspend fun doLoadImages(forceInvalidateCache: Boolean): List<String>

    suspend fun loadImages(forceInvalidateCache: Boolean): List<String> {
        return runCatching {
            doLoadImages(forceInvalidateCache)
                .filter { exclude?.invoke(it) != true }
                .distinct()
                .sortedWith(comparator)
        }.getOrLogException(LOG) ?: emptyList()
    }

    companion object {
        private val LOG = Logger.getInstance(ImageRepository::class.java)

        // Newest first; versions containing "latest" go before all others
        fun defaultComparator(sortingRegex: Regex? = null) = Comparator { v1: String, v2: String ->
            val semVer1 = extractSemanticVersion(v1, sortingRegex)
            val semVer2 = extractSemanticVersion(v2, sortingRegex)

            // Example: "latest" against "1.2.0" takes the third branch and returns -1, so "latest"
            // sorts first; two plain versions fall to the last branch, where swapping the operands
            // puts higher versions ahead.
            if ("latest" in semVer2.rawVersion && "latest" in semVer1.rawVersion) {
                semVer2.compareTo(semVer1)
            } else if ("latest" in semVer2.rawVersion) {
                1
            } else if ("latest" in semVer1.rawVersion) {
                -1
            } else {
                semVer2.compareTo(semVer1)
            }
        }

        fun defaultLatestImageProvider(
            sortingRegex: Regex? = null,
            shouldCheckOnStrictSemVer: Boolean = true
        ): LatestImageProvider = LatestImageProvider { images: List<String> ->
            var maxElement = images.firstOrNull() ?: return@LatestImageProvider null
            var maxSemVer = extractSemanticVersion(maxElement, sortingRegex)
            var found = false

            images.forEach { image ->
                val curSemVer = extractSemanticVersion(image, sortingRegex)

                // Only releases, or pre-releases whose tag contains "latest", are candidates, and
                // each must also pass isStrictSemanticVersion with shouldCheckOnStrictSemVer.
                if (curSemVer.preRelease?.contains("latest") == true || curSemVer.preRelease == null) {
                    if (isStrictSemanticVersion(image, shouldCheckOnStrictSemVer)) {
                        // The first qualifying image, or any while the current maximum equals the
                        // version obtained for an empty string, replaces it unconditionally.
                        if (!found || maxSemVer == SemanticVersionUtil.getMaxVersion("", null)) {
                            maxSemVer = curSemVer
                            maxElement = image
                        }
                        found = true

                        // After the first candidate, a later image replaces the maximum only when
                        // it compares strictly greater, so among equal versions the earliest in
                        // the list wins.
                        val res = curSemVer.compareTo(maxSemVer)
                        if (res > 0) {
                            maxSemVer = curSemVer
                            maxElement = image
                        }
                    }
                }
            }

            maxElement
        }
    }
}
