/*
 * Lists the session creation policies; toValue writes the fully qualified constant into generated
 * source.
 */
package com.telsaria.ampsbb.security.session

/**
 * When a security configuration creates a session. If required is the default.
 */
enum class SessionCreationPolicy(val isDefault: Boolean = false) {
    ALWAYS,
    /**
     * SessionManagementModel takes this as its default, so exactly one constant must be marked.
     */
    IF_REQUIRED(true),
    NEVER,
    STATELESS;

    /** The constant as the configuration's source names it. */
    fun enumString(): String = name

    /** The constant as written into the configuration's source. */
    fun toValue(): String = "org.springframework.security.config.http.SessionCreationPolicy.$name"

    /**
     * IF_REQUIRED is shown as "If required" and STATELESS as "Stateless".
     */
    override fun toString(): String = name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }
}
