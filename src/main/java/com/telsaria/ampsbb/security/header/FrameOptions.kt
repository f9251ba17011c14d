/*
 * Lists the frame option choices; method names the configurer call, and toString gives the UI
 * label.
 */
package com.telsaria.ampsbb.security.header

/**
 * The X-Frame-Options header a security configuration sets; method is the configurer call that sets
 * it. Deny is the default.
 */
enum class FrameOptions(val method: String, val isDefault: Boolean = false) {
    DENY("deny", true),
    SAME_ORIGIN("sameOrigin"),
    DISABLED("disable");

    /**
     * SAME_ORIGIN is shown as "Same origin" and DENY as "Deny".
     */
    override fun toString(): String = name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }
}
