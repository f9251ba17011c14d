/*
 * Turns a free-form version string into a BuildVersion by padding it to three components, parsing
 * it with SemVer and splitting the pre-release text at "+" into pre-release and metadata parts.
 * create returns null instead of throwing when the padded text does not parse, and rawVersion is
 * taken from the SemVer parsed from the padded text.
 */
package com.telsaria.ampjpb.es

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.util.text.SemVer

class BuildVersion(
    val rawVersion: String,
    val major: Int,
    val minor: Int,
    val patch: Int,
    val preRelease: String? = null,
    val metadata: String? = null
) : PgKeepClassMembers {

    companion object {
        fun create(version: String): BuildVersion? {
            // A null from the parser ends here, so callers such as findBuildVersion treat an
            // unparsable string as absent.
            val ver = SemVer.parseFromText(convertVersionToValidSem(version))
                ?: return null

            val preRelease = ver.preRelease?.substringBefore("+")
            val metadata = ver.preRelease?.substringAfter("+")
            return BuildVersion(ver.rawVersion, ver.major, ver.minor, ver.patch, preRelease, metadata)
        }

        // Pads versions like "1" or "1.2" with zero components so SemVer can parse them
        private fun convertVersionToValidSem(version: String): String {
            val splitVersions = version.split('.')
            // Counts dot-separated parts: "1" becomes "1.0.0", "1.2" becomes "1.2.0", and three or
            // more parts pass through untouched for SemVer to accept or reject.
            return when (splitVersions.size) {
                1 -> "$version.0.0"
                2 -> "$version.0"
                else -> version
            }
        }
    }
}
