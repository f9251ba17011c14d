/*
 * Maps a Spring Boot version string to the Spring Cloud release train whose supported Boot range
 * contains it, using a fixed table of trains and closed Boot version ranges.
 */
package com.telsaria.ampsbb.cloud.client

import com.intellij.openapi.util.Version

object SpringCloudVersionSuggester {

    // Spring Cloud release train -> range of supported Spring Boot versions
    private val cloud2bootRange = sortedMapOf(
                        Version.parseVersion("2020.0.3")!! to
                                versionRange("2.4", "2.5.99999"),

                        Version.parseVersion("2021.0.3")!! to
                                versionRange("2.6", "2.7.99999"),

                        Version.parseVersion("2022.0.3")!! to
                                versionRange("3.0", "3.1.99999"),

                        Version.parseVersion("2023.0.1")!! to
                                versionRange("3.2", "3.3.99999"),

                        Version.parseVersion("2024.0.0")!! to
                                versionRange("3.4", "3.4.99999"),

                        Version.parseVersion("2025.0.0")!! to
                                versionRange("3.5", "3.5.99999"),

                        Version.parseVersion("2025.1.0")!! to
                                versionRange("4.0", "4.0.99999")

    )

    fun suggestForSpringBootVersion(bootVersionText: String): String? {
        val bootVersion = Version.parseVersion(bootVersionText) ?: return null
        // Trains are scanned newest first, so the latest train whose range matches wins. For
        // example, "3.3.2" lies in 3.2..3.3.99999 and yields "2023.0.1". A version outside every
        // range, or text that does not parse, yields null.
        return cloud2bootRange.entries.reversed().firstOrNull { it.value.contains(bootVersion) }?.key?.toString()
    }

    /**
     * The upper bound has a large patch number so that every patch of the last minor line stays
     * inside the range.
     */
    private fun versionRange(from: String, to: String) = Version.parseVersion(from)!!..Version.parseVersion(to)!!
}
