package com.telsaria.ampintellij.docker.compose.model

/**
 * title is display text and key is the YAML value. byKey matches key exactly and case-sensitively,
 * returning null for unknown text.
 */
enum class ServiceRestartPolicy(val title: String, val key: String) {
    NO("No", "no"),
    ALWAYS("Always", "always"),
    ON_FAILURE("On-failure", "on-failure"),
    UNLESS_STOPPED("Unless-stopped", "unless-stopped");

    // "no" is quoted so YAML does not read it as a boolean
    fun toYamlText(): String = if (this == NO) "\"${key}\"" else key

    companion object {
        fun byKey(key: String): ServiceRestartPolicy? {
            // A linear scan over four constants, so "On-failure" yields null.
            return ServiceRestartPolicy.values().find { serviceRestartPolicy -> serviceRestartPolicy.key == key }
        }
    }
}
