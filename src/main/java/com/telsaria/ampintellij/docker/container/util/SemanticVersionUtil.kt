/*
 * Turns an image reference's tag into a SemVer for ordering, and checks whether a tag is a plain
 * numeric version. When no version can be parsed, extractSemanticVersion returns getMaxVersion for
 * images mentioning latest and ZERO_VERSION otherwise.
 */
package com.telsaria.ampintellij.docker.container.util

import com.intellij.util.text.SemVer

object SemanticVersionUtil {
    val ZERO_VERSION = SemVer("0.0.0", 0, 0, 0)

    /**
     * Every numeric component is Int.MAX_VALUE, so the result orders above any parsed version.
     */
    fun getMaxVersion(rawVersion: String, preRelease: String?): SemVer {
        return SemVer(rawVersion, Int.MAX_VALUE, Int.MAX_VALUE, Int.MAX_VALUE, preRelease)
    }
}

/**
 * The tag is the text after the last colon, or the whole image if there is none, and text after
 * its first hyphen becomes the pre-release. Example: nginx:1.25-alpine gives major 1, minor 25,
 * patch -1, pre-release alpine.
 */
fun extractSemanticVersion(image: String, sortingRegex: Regex? = null): SemVer{
    val tag = image.split(":").lastOrNull() ?: return SemanticVersionUtil.ZERO_VERSION
    val splitTag = tag.split("-", limit = 2)
    val preRelease = if(splitTag.size == 1) null else splitTag.lastOrNull()
    // A custom sortingRegex must have at least three groups, read as major, minor and patch, and a
    // group that matched nothing becomes -1.
    val regularExpression = sortingRegex ?: """(\d+)(?:\.(\d+))?(?:\.(\d+))?([a-zA-Z]+)?|\b(\d+)\b""".toRegex()
    val (major, minor, patch) = regularExpression.find(splitTag.first())?.destructured ?: run {
        if(image.contains("latest")) return SemanticVersionUtil.getMaxVersion(tag, preRelease)
        return SemanticVersionUtil.ZERO_VERSION
    }
    return SemVer(
        tag,
        major.toIntOrNull() ?: -1,
        minor.toIntOrNull() ?: -1,
        patch.toIntOrNull() ?: -1,
        preRelease
    )
}

/**
 * With checking off every image passes. Otherwise tags like 1.2 or 1.2.3 pass, while 1.2.3-alpine
 * or latest fail.
 */
fun isStrictSemanticVersion(image: String, shouldCheckOnStrictSemVer: Boolean): Boolean {
    return if (!shouldCheckOnStrictSemVer) true
    else {
        val tag = image.split(":").lastOrNull() ?: return false
        val regularExpression = """^\d+\.\d+(\.\d+)?$""".toRegex()
        return (regularExpression.find(tag) != null)
    }
}
