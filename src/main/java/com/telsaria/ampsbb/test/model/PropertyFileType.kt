/*
 * File kinds for test properties; only YAML has an alternate extension.
 */
package com.telsaria.ampsbb.test.model

enum class PropertyFileType(
        val extension: String,
        val altExtension: String? = null
) {
    PROPERTIES("properties"),
    YAML("yml", "yaml");
}
