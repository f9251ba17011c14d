/*
 * Holds the offered boot versions and a default id. defaultVersion returns the first version whose
 * id equals that default, or null if none matches.
 */
package com.telsaria.ampsbb.create.wizard

import com.telsaria.ampintellij.pg.PgKeepClassMembers

class BootVersions(
    val default: String,
    val values: List<BootVersion>
) : PgKeepClassMembers {

  val defaultVersion: BootVersion? get() = values.find { default == it.id }
}
