/*
 * Holds one packaging entry of the project wizard's metadata.
 */
package com.telsaria.ampsbb.create.wizard

import com.telsaria.ampintellij.pg.PgKeepClassMembers

/**
 * A packaging offered by start.spring.io: id is the value passed back ("jar", "war"), name its
 * label. Filled by Gson from the metadata, so the field names follow the JSON.
 */
class Packaging(
    val id: String = "",
    val name: String = ""
) : PgKeepClassMembers {
    /**
     * Controls that render items by toString show the label, not the id.
     */
    override fun toString(): String = name
}
