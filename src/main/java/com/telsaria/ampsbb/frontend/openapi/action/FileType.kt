/*
 * Output formats for the schema, where toExtension lowercases the id to give json or yaml.
 */
package com.telsaria.ampsbb.frontend.openapi.action

import java.util.Locale

enum class FileType(private val languageId: String) {
    JSON("JSON"),
    YAML("yaml");

    fun toExtension() = languageId.lowercase(Locale.ROOT)
}
