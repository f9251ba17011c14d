/*
 * Holds one Boot version entry of the project wizard's metadata.
 */
package com.telsaria.ampsbb.create.wizard

import com.telsaria.ampintellij.pg.PgKeepClassMembers

/**
 * A Spring Boot version offered by start.spring.io: id is the version ("3.2.1", "3.3.0-SNAPSHOT"),
 * name its label. Filled by Gson from the metadata, so the field names follow the JSON.
 */
class BootVersion(
    val id: String = "",
    val name: String = ""
) : PgKeepClassMembers {

    /** Boot 3 and later need Java 17. */
    fun isBoot3(): Boolean = (id.substringBefore('.').toIntOrNull() ?: 0) >= 3

    /**
     * Controls that render items by toString show the label, not the version id.
     */
    override fun toString(): String = name
}
