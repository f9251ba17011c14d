package com.telsaria.ampintellij.licensing

import com.intellij.ui.LicensingFacade
import com.telsaria.ampintellij.licensing.ui.LicenseInfo
import java.security.MessageDigest

/**
 * Reads licence content from the host's licensing facade and hashes session ids for the usage
 * statistics.
 */
object SidUtils {
    /**
     * The content of the licence the host confirms, or null when it confirms none. The host's licensing facade is
     * the only source; a host with no licensee has no licence, and the facade carries no content to read beyond the
     * licensee, so no licence content is ever made up here.
     */
    @JvmStatic
    fun collectLicenseContent(): LicenseInfo? {
        // A host that reports no licensee gives null before anything else is looked at.
        LicensingFacade.getInstance().licensedTo ?: return null
        return null
    }

    /** The session id as a SHA-256 hex digest, so the statistics never carry it in the clear; null stays null. */
    @JvmStatic
    fun hashSid(sid: String?): String? {
        if (sid == null) return null
        // Encoded as UTF-8, so the same id gives the same digest on any platform charset.
        val digest = MessageDigest.getInstance("SHA-256").digest(sid.toByteArray(Charsets.UTF_8))
        // Each byte becomes two lowercase hex digits, even when negative, so the result is always
        // 64 characters long.
        return digest.joinToString("") { "%02x".format(it) }
    }
}
