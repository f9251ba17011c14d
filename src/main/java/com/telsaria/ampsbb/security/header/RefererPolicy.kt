/*
 * Lists the referrer policies with their header values. enumString and toValue give the constant's
 * name, bare or fully qualified, for generated source. toString gives the header value, so UI
 * lists show, e.g., "strict-origin".
 */
package com.telsaria.ampsbb.security.header

/**
 * The Referrer-Policy header a security configuration sets; value is the header's value. No referrer
 * is the default.
 */
enum class RefererPolicy(val value: String, val isDefault: Boolean = false) {
    /**
     * This must remain the only isDefault constant, since HeaderConfigurationModel picks its
     * default with first { it.isDefault }, which throws when none matches.
     */
    NO_REFERRER("no-referrer", true),
    NO_REFERRER_WHEN_DOWNGRADE("no-referrer-when-downgrade"),
    SAME_ORIGIN("same-origin"),
    ORIGIN("origin"),
    STRICT_ORIGIN("strict-origin"),
    ORIGIN_WHEN_CROSS_ORIGIN("origin-when-cross-origin"),
    STRICT_ORIGIN_WHEN_CROSS_ORIGIN("strict-origin-when-cross-origin"),
    UNSAFE_URL("unsafe-url");

    /** The constant as the configuration's source names it. */
    fun enumString(): String = name

    /** The constant as written into the configuration's source. */
    fun toValue(): String = "org.springframework.security.web.header.writers.ReferrerPolicyHeaderWriter.ReferrerPolicy.$name"

    /**
     * Unlike the other header enums, the label is the raw header value.
     */
    override fun toString(): String = value
}
