/*
 * Keys are built one segment at a time with withSuffix and read back as dotted text by toString.
 */
package com.telsaria.ampsbb.properties.configuration

/**
 * A configuration property key as its segments: the @ConfigurationProperties prefix segments
 * followed by one segment per setter, e.g. ["app", "mail", "host"] for "app.mail.host".
 */
data class ConfigurationPropertiesPath(val segments: List<String>) {

    /**
     * Returns a new path: e.g. app.mail with "host" gives app.mail.host.
     */
    fun withSuffix(segment: String): ConfigurationPropertiesPath = ConfigurationPropertiesPath(segments + segment)

    override fun toString(): String = segments.joinToString(".")
}
