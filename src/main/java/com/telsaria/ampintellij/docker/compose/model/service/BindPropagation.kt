package com.telsaria.ampintellij.docker.compose.model.service

//	shared
//	Sub-mounts of the original mount are exposed to replica mounts, and sub-mounts of replica mounts are also propagated to the original mount.
//
//	slave
//	Similar to a shared mount, but only in one direction. If the original mount exposes a sub-mount, the replica mount can see it. However, if the replica mount exposes a sub-mount, the original mount cannot see it.
//
//	private
//	The mount is private. Sub-mounts within it are not exposed to replica mounts, and sub-mounts of replica mounts are not exposed to the original mount.
//
//	rshared
//	The same as shared, but the propagation also extends to and from mount points nested within any of the original or replica mount points.
//
//	rslave
//	The same as slave, but the propagation also extends to and from mount points nested within any of the original or replica mount points.
//
//	rprivate
//	The default. The same as private, meaning that no mount points anywhere within the original or replica mount points propagate in either direction.

enum class BindPropagation(val keyword: String, val description: String) {
    /**
     * The keyword is the exact string matched by fromKeyword, so it must stay lowercase and unique
     * across constants; description is free text and takes no part in lookup.
     */
    SHARED(
        "shared",
        "Sub-mounts of the original mount are exposed to replica mounts, and sub-mounts of replica mounts are also propagated to the original mount."
    ),
    SLAVE(
        "slave",
        "Similar to a shared mount, but only in one direction. If the original mount exposes a sub-mount, the replica mount can see it. However, if the replica mount exposes a sub-mount, the original mount cannot see it."
    ),
    PRIVATE(
        "private",
        "The mount is private. Sub-mounts within it are not exposed to replica mounts, and sub-mounts of replica mounts are not exposed to the original mount."
    ),
    RSHARED(
        "rshared",
        "The same as shared, but the propagation also extends to and from mount points nested within any of the original or replica mount points."
    ),
    RSLAVE(
        "rslave",
        "The same as slave, but the propagation also extends to and from mount points nested within any of the original or replica mount points."
    ),
    /**
     * RPRIVATE must stay the constant that DEFAULT points at, matching its own description as the
     * default mode.
     */
    RPRIVATE(
        "rprivate",
        "The default. The same as private, meaning that no mount points anywhere within the original or replica mount points propagate in either direction."
    );

    companion object {
        /**
         * Callers can fall back to DEFAULT when fromKeyword finds no match, since the lookup
         * itself returns null rather than a value.
         */
        val DEFAULT = RPRIVATE

        /**
         * Matching is exact and case-sensitive, so "Shared" or " shared" gives null; a linear scan
         * over six values is cheap enough to repeat per call.
         */
        fun fromKeyword(keyword: String): BindPropagation? = values().find { it.keyword == keyword }
    }
}
