/*
 * Lists the bind-mount propagation modes a compose service volume can use. Each constant pairs the
 * exact keyword written in the file with its help text, and the companion maps a keyword back to
 * its constant and names the mode to use when none is given.
 */
package com.telsaria.ampintellij.docker.compose.model.service

enum class VolumeBindPropagation(val keyword: String, val description: String) {
    SHARED("shared", "Sub-mounts of the original mount are exposed to replica mounts, and sub-mounts of replica mounts are also propagated to the original mount."),
    SLAVE("slave", "Similar to a shared mount, but only in one direction. If the original mount exposes a sub-mount, the replica mount can see it. However, if the replica mount exposes a sub-mount, the original mount cannot see it."),
    PRIVATE("private", "The mount is private. Sub-mounts within it are not exposed to replica mounts, and sub-mounts of replica mounts are not exposed to the original mount."),
    RSHARED("rshared", "The same as shared, but the propagation also extends to and from mount points nested within any of the original or replica mount points."),
    RSLAVE("rslave", "The same as slave, but the propagation also extends to and from mount points nested within any of the original or replica mount points."),
    RPRIVATE("rprivate", "The default. The same as private, meaning that no mount points anywhere within the original or replica mount points propagate in either direction.");

    companion object {

        /**
         * Points at the one constant whose description calls itself the default.
         */
        val DEFAULT = RPRIVATE

        /**
         * Matching is exact and case-sensitive, so an unknown or differently cased value such as
         * "Shared" gives null, not DEFAULT.
         */
        fun fromKeyword(keyword: String) = values().firstOrNull { it.keyword == keyword }
    }

}
